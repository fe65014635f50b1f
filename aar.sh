#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: classes.jar (and libs/*.jar)
# go into target/classes; res/ dirs go to aapt, which writes R.java for the app and every library
# package (but me.dm7.barcodescanner.zxing, whose R.java the project holds), plus the compiled
# resources apk that Robolectric's binary resource mode loads.
# T (default target) names another output folder, to check the resources alone.
set -euo pipefail
T=${T:-target}; AARS=target/aars; X=$T/aar; GEN=$T/generated-sources/r
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" $T/classes $T/test-classes/com/android/tools
RES=(); PKGS=(); ASSETS=(); [ -d src/main/assets ] && ASSETS+=(-A src/main/assets)
for a in $AARS/*.aar; do
  d=$X/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$p" != me.dm7.barcodescanner.zxing ] && PKGS+=("$p")
done
rm -f $T/classes/META-INF/MANIFEST.MF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" ${ASSETS[@]+"${ASSETS[@]}"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$GEN" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lanbevo.com.adelfia
P
