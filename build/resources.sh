#!/bin/bash
# Compiles src/main/res with the AARs' resources: R classes for the app and each library, the resource
# table for Robolectric, and each AAR's classes unpacked onto the class path.
set -e
T=target
rm -rf $T/aar $T/libres $T/generated-sources/r; mkdir -p $T/aar $T/libres $T/generated-sources/r $T/classes
for a in $T/aars/*.aar; do unzip -qo $a -d $T/aar/$(basename $a .aar); done
unzip -p $T/test-aars/monitor.aar classes.jar > $T/test-aars/monitor.jar
S=""; P=""
for d in $T/aar/*/; do
  n=$(basename $d)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../aar/$n/classes.jar -x 'META-INF/*' 2>/dev/null)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    cp -r $d/res $T/libres/$n; S="$S -S $T/libres/$n"
    P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
# Debian's aapt reads the platform of Android 10: older spellings, no attributes of later platforms.
find $T/libres -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e '/<attr name="android:lStar"\/>/d' -e 's/android:lStar="[^"]*"//g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lanvirel.jumpskunk
P
