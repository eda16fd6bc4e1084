#!/usr/bin/env bash
# Unpacks the support library AARs (which Maven puts on no class path) and runs Debian's aapt
# to make R and the resource apk that Robolectric reads. Called by Maven with target/ as $1.
set -euo pipefail
target=$1
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$aar/test-classes" "$target/generated-sources/r"

unpack() { # $1: the AAR, $2: where its jars' classes go
    local dir=${1%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF"
}

res=() packages=()
for f in "$aar"/main/*.aar; do
    unpack "$(readlink -f "$f")" "$target/classes"
    d=${f%.aar}
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
for f in "$aar"/test/*.aar; do
    [ -f "$f" ] && unpack "$(readlink -f "$f")" "$aar/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
