#!/bin/bash
# Android build steps that Maven has no plugin for here: unpacks the AARs that
# maven-dependency-plugin copied, compiles the resources with Debian's aapt into R.java
# and an .ap_, and writes the config that tells Robolectric where they are.
# Usage: build-resources.sh main|test <build dir>
set -e
cd "$(dirname "$0")"
mode=$1 build=$2
aars=$build/aars-$mode
unpack() {
	for aar in "$aars"/*/*.aar; do
		[ -e "$aar" ] || continue
		dir=${aar%.aar}
		[ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && unzip -q -o "$jar" -d "$1" -x 'META-INF/*'
		done
	done
	return 0
}
if [ "$mode" = test ]; then
	unpack "$build/test-classes"
	exit 0
fi
unpack "$build/classes"
res="-S src/main/res" assets="-A src/main/assets" packages=""
for dir in "$aars"/*/*/; do
	[ -d "$dir/res" ] && res="$res -S $dir/res"
	[ -d "$dir/assets" ] && assets="$assets -A $dir/assets"
	if [ -s "$dir/R.txt" ]; then
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
	fi
done
mkdir -p "$build/generated-sources/r" "$build/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$build/generated-sources/r" -F "$build/resources.ap_" $res $assets \
	--extra-packages "${packages#:}"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=org.prirerel.mapyourtown
PROPS
