#!/usr/bin/env bash
# Puts the classes of every unpacked AAR into target/classes and runs Debian's aapt:
# R for the app's package, for the packages that use R without an import, and for each AAR's package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
rm -rf "$T/aar"
mkdir -p "$T/classes" "$T/generated-sources/aapt"
for a in "$T"/aar-files/*.aar; do
  n=$(basename "$a" .aar); mkdir -p "$T/aar/$n"; (cd "$T/aar/$n" && unzip -qo "$a")
done
res=() pkgs=(unnamed com.zalrenex.maas360.android.securechat.ui.activities)
for d in "$T"/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  --extra-packages "$extra"
