#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into target/aar, then compiles the app's res/ with every AAR's
# res/ into R.java for the app and each library package, and into the resource package that
# Robolectric loads (target/app.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/generated-sources/r
mkdir -p "$out"
args=() packages=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  [ -f "$dir/classes.jar" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "../$(basename "$aar")")
done
for dir in target/aar/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$out" -M src/main/AndroidManifest.xml \
  -S src/main/res "${args[@]}" -A src/main/assets --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_
# A device lists the sub-folders of an asset folder by name ("stickers" gives "basic"); Robolectric
# sees sub-folders in the resource package only through directory entries, which aapt does not write.
dirs=$(mktemp -d)
mkdir -p "$dirs/assets"
(cd src/main/assets && find . -mindepth 1 -type d) | while read -r d; do mkdir -p "$dirs/assets/$d"; done
jar --update --no-manifest --file target/app.ap_ -C "$dirs" assets
rm -rf "$dirs"
