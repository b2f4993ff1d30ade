#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that Maven copied to target/aars, puts their classes into
# target/classes, and runs Debian's aapt over the app's res and theirs: R for the app, for
# com.zalsarel.lib and for each library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
base=$1 target=$2 framework_res=$3
cd "$target/aars"
for f in *.aar *.apklib; do
  [ -e "$f" ] || continue
  d=$(echo "$f" | sed 's/\.[a-z]*$//')
  [ -d "$d" ] || (mkdir "$d" && cd "$d" && jar xf "../$f")
done
mkdir -p "$target/classes"
for j in */classes.jar */libs/*.jar; do
  [ -e "$j" ] || continue
  (cd "$target/classes" && jar xf "$target/aars/$j" && rm -rf META-INF)
done
res=() pkgs=com.zalsarel.lib
for d in */; do
  d=${d%/}
  # androidx.* res repeats the support library's under the same names (with other formats): their R
  # classes get the support library's values.
  case $d in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$target/aars/$d/res");; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I "$framework_res" --extra-packages "$pkgs" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The first commit's Manifest.java already holds the app's permission names.
rm -f "$target/generated-sources/r/com/zalsarel/android/mo/Manifest.java"
