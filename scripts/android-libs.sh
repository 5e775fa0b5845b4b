#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs and the apklib that copy-dependencies left in
# target/android-libs, puts their classes in target/classes, keeps the apklib sources that compile
# against API 35, and runs aapt over the app's and the libraries' resources: R classes in
# target/generated-sources/r, the resource table in target/resources.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
libs=target/android-libs
out=target/unpacked
rm -rf "$out" target/generated-sources/r target/generated-sources/apklib
mkdir -p "$out" target/classes target/generated-sources/r target/generated-sources/apklib/com/viewpagerindicator
res_args=()
packages=()
for archive in "$libs"/*.aar "$libs"/*.apklib; do
    name=$(basename "$archive")
    dir="$out/$name"
    unzip -q -o "$archive" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d target/classes -x 'META-INF/*' >/dev/null 2>&1
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# Of the apklib's sources only these compile against API 35 (IcsLinearLayout and the indicators
# that use it do not).
for source in CirclePageIndicator PageIndicator; do
    cp "$(find "$out" -path "*com/viewpagerindicator/$source.java" | head -n 1)" target/generated-sources/apklib/com/viewpagerindicator/
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
