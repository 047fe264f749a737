#!/usr/bin/env bash
# Builds the native library and R / the packaged resources; Maven runs it before compiling.
# $1: the JDK home (for the JNI headers); $2: the build directory (an absolute path).
set -e
jdk=$1; out=$2
mkdir -p "$out/native" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" src/main/c/native-lib.c -o "$out/native/libnative-lib.so"
unzip -qo "$out/monitor/monitor-1.8.0.aar" classes.jar -d "$out/monitor"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=kr.co.rennovel.skku\n' \
  "$PWD/src/main/AndroidManifest.xml" "$out/resources.ap_" "$PWD/src/main/assets" > "$out/test-classes/com/android/tools/test_config.properties"
