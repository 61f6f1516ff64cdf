#!/bin/bash
# Makes R.java and one resource package per app (watch and phone) from src/main/res and the unpacked
# AARs, and one Robolectric test configuration per app.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-aar-classes
res=(-S src/main/res)
pkgs=(fr.beldelin.wear.watch.framework fr.beldelin.wear.watch.frameworkmobile fr.beldelin.wear.watch.frameworkwear)
for a in $t/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $t/test-aar/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $t/test-aar-classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p src/main/assets
for app in wear mobile; do
  aapt package -f -m --auto-add-overlay -M src/$app/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$extra" -F $t/$app.ap_
  mkdir -p $t/$app-config/com/android/tools
  cat > $t/$app-config/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/$app/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/$app.ap_
P
done
