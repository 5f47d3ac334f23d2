#!/usr/bin/env bash
# Runs before compiling (pom.xml, generate-sources): puts each AAR's classes on the class path,
# compiles the resources with aapt into R and a resource APK, and copies the sources listed in
# build/sources.txt to the folder that both compilers read.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$B")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-res" "$T/aars"

# 1. each AAR unpacked, its classes.jar (and libs/*.jar) into target/classes, once per AAR
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "$T/aars/$n" ] || unzip -qo "$f" -x 'jni/*' -d "$T/aars/$n"
done
# classes.jar (and libs/*.jar) of each AAR into target/classes, once per AAR
for d in "$T"/aars/*/; do
  n=$(basename "$d")
  stamp="$T/aar-res/$n.classes-unzipped"
  [ -e "$stamp" ] && continue
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
    # Kotlin finds top-level functions (bundleOf, viewModelScope, enableEdgeToEdge...) through these
    [ -f "$j" ] && unzip -qo "$j" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true
  done
  touch "$stamp"
done

# 2. resources: library res edited for aapt v1, then R for the app, its comments package and each library
python3 "$B/fixres.py" "$T/aars" "$T/aar-res"
res_args=(-S "$ROOT/src/main/res")
pkgs=com.devlomi.fireapp.comments
for d in "$T"/aars/*/; do
  n=$(basename "$d")
  [ -d "$T/aar-res/$n/res" ] && res_args+=(-S "$T/aar-res/$n/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs="$pkgs:$p"
done
# the AARs' assets (e.g. libphonenumber's metadata) go into the resource APK too
mkdir -p "$T/assets"
for d in "$T"/aars/*/assets/; do [ -d "$d" ] && cp -r "$d". "$T/assets/"; done
sums=$( (cat "$ROOT/src/main/AndroidManifest.xml"; find "$ROOT/src/main/res" "$T/aar-res" "$T/assets" -type f -print0 | sort -z | xargs -0 cat) | md5sum | cut -d' ' -f1)
if [ "$(cat "$T/aapt.sum" 2>/dev/null)" != "$sums" ]; then
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${res_args[@]}" -A "$T/assets" \
    --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 \
    || { grep -v '^\s*$' "$T/aapt.log" | head -60; exit 1; }
  echo "$sums" > "$T/aapt.sum"
fi

# 3. the sources in the build
python3 "$B/sources.py" "$ROOT/src/main/java" "$B/sources.txt" "$T/included-sources"
