#!/bin/sh
# Called by Maven (antrun, generate-sources). Args: <basedir> <target dir> <jar tool> <extra R packages, ':'-separated or "">
# 1. explodes each AAR that maven-dependency-plugin copied to target/aars/*.aar
# 2. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (so javac and surefire see them)
# 3. runs aapt once: R.java for the app (package com.IxneRel) + every AAR package that has res/, and the
#    resource apk for Robolectric, then adds the assets to that apk
set -eu
base=$1; target=$2; jar=$3; extra=${4:-}
fw=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars; ex=$target/aar-exploded; classes=$target/classes; gen=$target/generated-sources/r
rm -rf "$ex" "$gen"; mkdir -p "$ex" "$classes" "$gen"
sargs=""; pkgs=$extra
for f in "$aars"/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar)
  mkdir -p "$ex/$n"; (cd "$ex/$n" && "$jar" xf "$f")
  for j in "$ex/$n/classes.jar" "$ex/$n"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && "$jar" xf "$j" && rm -rf META-INF/MANIFEST.MF)
  done
  if [ -d "$ex/$n/res" ] && [ -n "$(ls -A "$ex/$n/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$ex/$n/AndroidManifest.xml" | head -n 1)
    sargs="$sargs -S $ex/$n/res"
    pkgs="${pkgs:+$pkgs:}$pkg"
  fi
done
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $sargs \
  -I "$fw" -J "$gen" --custom-package com.IxneRel ${pkgs:+--extra-packages "$pkgs"} -F "$target/app-res.apk"
# The assets go in after aapt, stored uncompressed (openFd needs that): this aapt refuses file
# names that are not ASCII, such as the voice prompts under vdm4a/.
rm -rf "$target/apk-assets"; mkdir -p "$target/apk-assets"
cp -r "$base/src/main/assets" "$target/apk-assets/assets"
"$jar" -u -0 -M -f "$target/app-res.apk" -C "$target/apk-assets" assets
