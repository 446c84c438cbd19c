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
classpath="$build/classes:$build/bundle/lorvivik/lib/*"
logs=$workspace/.standins
mkdir -p "$logs"
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT

# Stand-ins of the remote systems (stubs/), on this machine.
#STANDINS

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
java ${LORVIVIK_JAVA_OPTS:-} \
	-cp "$(ls "$build"/eclipse/plugins/org.eclipse.osgi-*.jar)" org.eclipse.core.runtime.adaptor.EclipseStarter \
	-configuration "$configuration" -data "$workspace" -consoleLog -perspective lorvivik.topology.LayerPerspective
