#!/usr/bin/env bash
# Unpacks Android libraries (AARs): classes.jar and libs/*.jar into one class folder, res/ for aapt,
# and each library's package name for aapt's --extra-packages.
# usage: unpack-aars.sh AAR_DIR CLASSES_DIR OUT_DIR
set -euo pipefail
aars=$1 classes=$2 out=$3
rm -rf "$out"; mkdir -p "$classes" "$out/res"
: > "$out/packages.txt"; : > "$out/res-dirs.txt"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  tmp=$out/tmp/$name
  mkdir -p "$tmp"
  unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> "$out/packages.txt"
  if [ -d "$tmp/res" ]; then
    mv "$tmp/res" "$out/res/$name"
    # aapt v1 takes ids in values as <item type="id"/>, not as <id/>
    find "$out/res/$name" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    echo "$out/res/$name" >> "$out/res-dirs.txt"
  fi
done
rm -rf "$out/tmp"
