#!/bin/sh
# Builds the app's resources (run by Maven in generate-sources): unpacks the support-library AARs
# (their classes into target/classes, their res/ for aapt; test-only AARs into target/test-classes),
# runs Debian's aapt over the app's and their resources, which writes R for com.symax30,
# com.activity and each AAR's package and the resource package target/app.ap_, then tells
# Robolectric where that package and the manifest are.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res
mkdir -p $T/aar-res $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS=com.activity
for aar in $T/aar/*.aar; do
  d=$T/aar-res/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
# the test-only AARs (Robolectric's androidx.test monitor) give their classes to the tests
for aar in $T/aar-test/*.aar; do
  if [ ! -f "$T/aar/$(basename "$aar")" ]; then
    unzip -p "$aar" classes.jar > $T/test.jar
    unzip -qo $T/test.jar -d $T/test-classes
  fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS -I $FW \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/app.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.symax30
PROPS
