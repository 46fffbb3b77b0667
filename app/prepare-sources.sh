#!/bin/bash
# Copies src/main/java into target/src-main less the files named in kept-out.txt (so that javac can't pull
# them in through its source path), then runs aapt for R and the resource file that Robolectric reads.
set -e
root="$1"; target="$2"; here="$(cd "$(dirname "$0")" && pwd)"
rm -rf "$target/src-main" && mkdir -p "$target/src-main" "$target/generated-sources/r"
cp -r "$root/src/main/java/." "$target/src-main/"
grep -v '^\s*\(#\|$\)' "$here/kept-out.txt" | while read -r f; do rm -f "$target/src-main/$f"; done

aar="$root/support/target/aar"
extra=jp.co.cylano.ht.activity.logicactivity:jp.talrelin.solomon.sdk:com.selnenix.sdk:jp.talrelin.solomonocrdemo
extra=$extra:jp.co.jaltavik.ar.artoolkit.ARSample:android.support.v7.appcompat:com.google.android.gms.base
extra=$extra:com.google.android.gms.common:jp.zaldafen.samplecbr:android.support.v4
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  -S "$aar/appcompat-v7/res" -S "$aar/play-services-base/res" -S "$aar/play-services-basement/res" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  "${assets[@]}" -F "$target/resources.ap_"
