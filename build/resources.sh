#!/usr/bin/env bash
# Unpacks the support library's .aar files (classes into target/classes, res/ kept) and runs aapt
# to make the R classes and the compiled resources that Robolectric reads.
# Usage: resources.sh <target dir> <generated sources dir>
set -euo pipefail
target=$1
gen=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar-res" "$gen" "$target/test-classes/com/android/tools"
res_args=()
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
packages=org.renvaren.app.android.common
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-res/$name
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$package
  fi
done
# the test libraries' .aar files (androidx.test, which Robolectric uses) go into target/test-classes
for aar in "$target"/aar-test/*.aar; do
  [ -f "$target/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$target/test-lib.jar"
  unzip -q -o "$target/test-lib.jar" -d "$target/test-classes" -x 'META-INF/*'
done
rm -f "$target/test-lib.jar"
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" "${assets[@]}" -I "$framework" -F "$target/resources.ap_" \
  --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=org.renvaren.app.android.scripture
PROPS
