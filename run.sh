#!/usr/bin/env bash
# Starts the lorvivik workbench: ./run.sh [workspace]   (default workspace: ./workspace)
# Builds the bundle and the Eclipse host when they are missing (mvn package), starts the stand-ins of
# stubs/ on this machine, and opens the Eclipse IDE workbench in the Layer perspective with the plug-in
# installed, under Xvfb when DISPLAY is unset. BUILD_DIR picks another build folder (default target/).
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
build=${BUILD_DIR:-$root/target}
workspace=$(mkdir -p "${1:-$root/workspace}" && cd "${1:-$root/workspace}" && pwd)
if [ ! -f "$build/eclipse/configuration/config.ini" ] || [ ! -d "$build/bundle/lorvivik/lorvivik" ]; then
	(cd "$root" && mvn -q -B -Dbuild.dir="$build" package -DskipTests)
fi
# The topology tool chain stand-ins where TopoLaunchShortcut looks for them.
ln -sfn "$root/stubs/bin" "$workspace/internet_topo"
ln -sfn "$root/stubs/maps-n-paths" "$workspace/maps-n-paths"
classpath="$build/classes:$build/bundle/lorvivik/lib/*"
logs=$workspace/.standins
mkdir -p "$logs"
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT

# Stand-ins of the remote systems (stubs/), on this machine.
ssh_port=${LORVIVIK_SSH_PORT:-2222}
control_port=${LORVIVIK_CONTROL_PORT:-28808}
# The federation stand-in keeps its active experiments' interfaces here; the control node reads them.
experiments=$logs/experiments
rm -rf "$experiments"
java -cp "$classpath" stubs.control.ControlNode "$control_port" "$experiments" >"$logs/control.log" 2>&1 &
pids+=($!)
java -cp "$classpath" stubs.ssh.UsersHost "$ssh_port" "$(whoami)" testbed "$control_port" "$logs/ssh" >"$logs/ssh.log" 2>&1 &
pids+=($!)
fedd_port=${LORVIVIK_FEDD_PORT:-23235}
# The workbench checks the federation stand-in's certificate against a trust store that holds it:
# the stand-in writes the certificate before it says it listens.
truststore=$logs/truststore.p12
rm -f "$logs/fedd.log" "$logs/fedd-cert.pem" "$truststore"
java -cp "$classpath" stubs.fedd.FederationServer "$fedd_port" "$logs/fedd-cert.pem" "$experiments" >"$logs/fedd.log" 2>&1 &
pids+=($!)
for _ in $(seq 300); do grep -qs listening "$logs/fedd.log" && break; sleep 0.2; done
keytool -importcert -noprompt -alias fedd -file "$logs/fedd-cert.pem" -keystore "$truststore" -storepass standins >/dev/null

# The workbench.
if [ -z "${DISPLAY:-}" ]; then
	export DISPLAY=:${XVFB_DISPLAY:-77}
	Xvfb "$DISPLAY" -screen 0 1600x1000x24 >/dev/null 2>&1 &
	pids+=($!)
	sleep 1
fi
configuration=$workspace/.configuration
rm -rf "$configuration"; mkdir -p "$configuration"
cp "$build/eclipse/configuration/config.ini" "$configuration/"
# The Equinox launcher ends the JVM (and so this script and the stand-ins) when the workbench closes.
java ${LORVIVIK_JAVA_OPTS:-} -Dlorvivik.fedd.url="https://127.0.0.1:$fedd_port" -Dlorvivik.ssh.host=localhost -Dlorvivik.ssh.port="$ssh_port" \
	-Djavax.net.ssl.trustStore="$truststore" -Djavax.net.ssl.trustStorePassword=standins \
	-Dosgi.framework="file:$(ls "$build"/eclipse/plugins/org.eclipse.osgi-*.jar)" \
	-jar "$(ls "$build"/eclipse/plugins/org.eclipse.equinox.launcher-*.jar)" -install "$build/eclipse" \
	-configuration "$configuration" -data "$workspace" -consoleLog -perspective lorvivik.topology.LayerPerspective
