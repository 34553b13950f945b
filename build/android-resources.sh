#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar, puts their classes on the class paths,
# runs aapt over the app's and the libraries' resources (R classes + resource APK)
# and writes the config Robolectric reads to find them.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=()
for scope in compile test; do
	[ -d "$target/aar/$scope" ] || continue
	for aar in "$target/aar/$scope"/*.aar; do
		dir="$target/aar-unpacked/$scope/$(basename "$aar" .aar)"
		if [ ! -d "$dir" ]; then
			mkdir -p "$dir"
			unzip -qo "$aar" -d "$dir"
		fi
		out="$target/classes"
		[ "$scope" = test ] && out="$target/test-classes"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d "$out"
		done
		if [ "$scope" = compile ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			res_args+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
		fi
	done
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
	extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay "${extra[@]}" \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.lanririo.dangtv
PROPS
