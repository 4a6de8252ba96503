#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes in target/classes, fits their res/ to Debian's aapt (API 29),
# and makes R for the app and every library, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
resDirs=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/classes" && jar xf "$dir/classes.jar")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    find "$dir/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's/"@id\//"@+id\//g' \
      -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*"[[:space:]]+(name="android:)/<attr \1/g' \
      -e 's/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item name="\1" type="dimen">\2<\/item>/g' {} +
    resDirs+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resDirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
