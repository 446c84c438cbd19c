#!/usr/bin/env bash
# Assembles, after Maven has compiled and copied the jars (mvn package calls it):
#   <build>/bundle/lorvivik   the plug-in bundle in directory form (classes, lib/, plugin.xml, manifest)
#   <build>/eclipse           the Eclipse 4.31 IDE workbench: plugins/ and configuration/config.ini
# Host fixes from ../shared/HOST.md: one org.apache.batik.css bundle merged from the batik jars, an
# optional-import manifest for commons-jxpath, and the two GEF fragments of stubs/fragments.
set -euo pipefail
shopt -s nullglob
root=$(cd "$(dirname "$0")" && pwd)
build=$(cd "$1" && pwd)
bundle=$build/bundle/lorvivik
plugins=$build/eclipse/plugins
work=$build/assemble
rm -rf "$work"; mkdir -p "$work"

# The plug-in bundle.
cp -r "$build/classes/." "$bundle/"
mkdir -p "$bundle/META-INF"
cp "$root/META-INF/MANIFEST.MF" "$bundle/META-INF/"
cp "$root/plugin.xml" "$bundle/"

# The packages of the classes under a folder, one a line.
packages() {
	(cd "$1" && find . -name '*.class' -printf '%h\n' | sed 's|^\./||; s|/|.|g' | sort -u)
}

# The batik bundle that org.eclipse.e4.ui.css.core requires (made again whenever Maven copied the jars).
batik=("$plugins"/batik-*.jar)
if [ ${#batik[@]} -gt 0 ]; then
	mkdir -p "$work/batik"
	for jar in "${batik[@]}" "$plugins"/xmlgraphics-commons-*.jar "$plugins"/xml-apis-ext-*.jar; do
		(cd "$work/batik" && unzip -qo "$jar" -x 'META-INF/*' || [ $? -eq 11 ])
		rm -f "$jar"
	done
	(cd "$work/batik" && unzip -qo "$bundle/lib/commons-logging.jar" -x 'META-INF/*')
	{
		echo "Manifest-Version: 1.0"
		echo "Bundle-ManifestVersion: 2"
		echo "Bundle-SymbolicName: org.apache.batik.css"
		echo "Bundle-Version: 1.17.0"
		printf 'Export-Package: '
		packages "$work/batik" | awk '{ v = ($0 ~ /^org\.w3c\.css\.sac/) ? ";version=\"1.3.0\"" : ""; printf "%s%s%s", (NR > 1 ? ",\n " : ""), $0, v } END { print "" }'
	} > "$work/batik.mf"
	jar --create --file "$plugins/org.apache.batik.css_1.17.0.jar" --manifest "$work/batik.mf" -C "$work/batik" .
fi

# commons-jxpath with its servlet, jdom and beanutils imports made optional.
for jxpath in "$plugins"/commons-jxpath-*.jar; do
	mkdir -p "$work/jxpath"
	(cd "$work/jxpath" && unzip -qo "$jxpath" -x 'META-INF/*')
	{
		echo "Manifest-Version: 1.0"
		echo "Bundle-ManifestVersion: 2"
		echo "Bundle-SymbolicName: org.apache.commons.jxpath"
		echo "Bundle-Version: 1.3.0"
		printf 'Export-Package: '
		packages "$work/jxpath" | awk '{ printf "%s%s;version=\"1.3\"", (NR > 1 ? ",\n " : ""), $0 } END { print "" }'
		echo "Import-Package: javax.servlet;resolution:=optional,javax.servlet.http;resolution:=optional,"
		echo " javax.servlet.jsp;resolution:=optional,org.apache.commons.beanutils;resolution:=optional,"
		echo " org.jdom;resolution:=optional,org.jdom.input;resolution:=optional"
	} > "$work/jxpath.mf"
	jar --create --file "$plugins/org.apache.commons.jxpath_1.3.0.jar" --manifest "$work/jxpath.mf" -C "$work/jxpath" .
	rm -f "$jxpath"
done

# The two fragments that give GEF 3.2 the classes Eclipse 4.31 removed.
cp=$(ls "$plugins"/org.eclipse.swt-*.jar "$plugins"/org.eclipse.swt.gtk.linux.*.jar "$plugins"/org.eclipse.ui.workbench-*.jar | tr '\n' ':')
for fragment in jface-assert ui-dragcursors; do
	src=$root/stubs/fragments/$fragment
	mkdir -p "$work/$fragment"
	javac -nowarn --release 17 -cp "$cp" -d "$work/$fragment" $(find "$src/src" -name '*.java')
	jar --create --file "$plugins/lorvivik.fragment.$fragment.jar" --manifest "$src/META-INF/MANIFEST.MF" -C "$work/$fragment" .
done

# config.ini: every bundle (jars without a symbolic name left out), the start levels HOST.md gives.
mkdir -p "$build/eclipse/configuration"
entries=()
for jar in "$plugins"/*.jar; do
	case $(basename "$jar") in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;; esac
	manifest=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null || true)
	[[ $manifest == *Bundle-SymbolicName* ]] || continue
	case $(basename "$jar") in
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) entries+=("reference:file:$jar@2:start") ;;
		org.eclipse.core.runtime-*) entries+=("reference:file:$jar@start") ;;
		*) entries+=("reference:file:$jar") ;;
	esac
done
entries+=("reference:file:$bundle")
{
	echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
	echo "osgi.clean=true"
} > "$build/eclipse/configuration/config.ini"
echo "assembled: $bundle and $build/eclipse"
