#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) in generate-sources, after dependency:copy-dependencies has put
# the AARs under target/aar/main and target/aar/test. Maven puts no AAR on a class path, so this
# unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes), then
# runs Debian's aapt once over the app's res and every AAR's res: it writes R (the app's and each
# library's) under target/generated-sources/r and the linked resources to target/resources.ap_,
# which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
unpacked=$target/aar/unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$target/aar/main/$name.aar" ]; then classes=$target/classes; else classes=$target/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  if [ -d "$dir/res" ] && [ "$classes" = "$target/classes" ]; then
    # Debian's aapt refuses <id name="x"/> in values: write it as an item
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  --custom-package com.seltelix.lite.shortvideostatus \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
