#!/bin/bash
# Unpacks the support library AARs, puts their classes on the class path and makes R with aapt:
# one R for the app's package and one for each AAR's package and each --extra-packages name.
# $1 is the build directory (Maven's ${project.build.directory}).
set -e
t=${1:-target}; rm -rf $t/aar-x; mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=""; pkgs="com.welsabex.support:com.welsabex.baseui:com.welsabex.http"
for f in $t/aar/*.aar; do
  n=$(basename $f .aar); unzip -q -o $f -d $t/aar-x/$n
  [ -f $t/aar-x/$n/classes.jar ] && unzip -q -o $t/aar-x/$n/classes.jar -d $t/classes
  [ -d $t/aar-x/$n/res ] && res="$res -S $t/aar-x/$n/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar-x/$n/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.pw.pccontrol\n' \
  "$(cd $t && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
