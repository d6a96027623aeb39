#!/bin/bash
# Unpacks the AARs (target/aar) into target/classes, then has Debian's aapt make R for the program,
# its module packages ($2) and each AAR's package, and the resources apk that Robolectric reads.
set -e
target="$1"; packages="$2"
bash build/unpack-aar.sh "$target/aar" "$target/classes"
res=(); for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.apk" --extra-packages "$packages"
