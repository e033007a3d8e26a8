#!/usr/bin/env bash
# Makes every R class and the resource apk (for Robolectric) with Debian's aapt.
# usage: aapt.sh MANIFEST RES_DIR ASSETS_DIR AAR_OUT_DIR GEN_DIR APK_OUT EXTRA_PACKAGES(colon-separated)
set -euo pipefail
manifest=$1 res=$2 assets=$3 aar=$4 gen=$5 apk=$6 extra=$7
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
args=(-S "$res")
while read -r dir; do args+=(-S "$dir"); done < "$aar/res-dirs.txt"
[ -d "$assets" ] && args+=(-A "$assets")
packages=$(sort -u "$aar/packages.txt" | grep -v '^com.calletro.genericapp$' | paste -sd: -)
rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay -M "$manifest" "${args[@]}" -I "$framework" \
  -J "$gen" -F "$apk" --extra-packages "$packages:$extra"
