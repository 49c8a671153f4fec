#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aars, puts their classes on the class path,
# makes R and the resource table with aapt, and writes Robolectric's test_config.properties.
set -e
out=${1:-target}
aars=$out/aars test_aars=$out/test-aars gen=$out/generated-sources/r
mkdir -p $gen $out/classes $out/test-classes/com/android/tools
for f in $aars/*.aar $test_aars/*.aar; do unzip -qo $f -d ${f%.aar}; done
res=() pkgs=()
for d in $aars/*/; do
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -x 'META-INF/*' -d $out/classes
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
for d in $test_aars/*/; do
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -x 'META-INF/*' -d $out/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $out/resources.ap_ \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.normetra.worldtviptvbox\n' \
  $PWD/$out/resources.ap_ $PWD/src/main/AndroidManifest.xml > $out/test-classes/com/android/tools/test_config.properties
