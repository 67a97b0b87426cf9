#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AndroidX AARs that Maven copied to target/aars,
# puts their classes on the class path (target/classes; the test AARs' in target/test-aar-classes)
# and runs Debian's aapt once: R.java for the app, every AAR package, com.cylerix.tool.core and
# de.blinkt.openvpn (same ids), and target/resources.ap_ with the assets, which Robolectric reads.
set -euo pipefail
base="$1"
target="$base/target"
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/test-aar-classes"

res_args=()
packages="com.cylerix.tool.core:de.blinkt.openvpn"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
        monitor-*|espresso-idling-resource-*) classes="$target/test-aar-classes" ;;
        *) classes="$target/classes" ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    if [ "$classes" = "$target/classes" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done

aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
    --extra-packages "$packages"
