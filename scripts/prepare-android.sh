#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to BUILD/aar-files, puts their classes on the class path
# (BUILD/classes) and runs Debian's aapt over the app's and the libraries' resources: R.java for
# every package in BUILD/generated-sources/r, the resource table in BUILD/resources.ap_.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/aar" "$build/classes" "$build/generated-sources/r"
res_args=()
packages=()
for aar in "$build"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$build/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$build/classes" && jar xf "$jar")
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$build/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$build/generated-sources/r" --extra-packages "$extra" \
    -F "$build/resources.ap_"
