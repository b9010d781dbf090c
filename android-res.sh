#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks each
# AAR's classes into target/classes, then makes R with aapt from src/main/res and the libraries' res.
# The com.android.support AARs give classes only (their res clashes with androidx.core's).
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar
classes=target/classes
gen=target/generated-sources/r
mkdir -p "$classes" "$gen"
res_args=()
packages=()
for aar in "$out"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    case "$(basename "$aar")" in support-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -m \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$gen" -F target/app.ap_
