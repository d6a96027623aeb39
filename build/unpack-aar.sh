#!/bin/bash
# Unpacks each AAR of $1 into $1/<name>/ and its classes.jar (and libs/*.jar) into the class folder $2.
set -e
aars="$1"; classes="$2"
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -f "$dir/.unpacked" ] || [ ! -f "$classes/.aar-$(basename "$dir")" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    rm -rf "$classes/META-INF/"*.SF "$classes/META-INF/"*.RSA "$classes/META-INF/"*.DSA
    touch "$dir/.unpacked" "$classes/.aar-$(basename "$dir")"
  fi
done
