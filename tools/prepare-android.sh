#!/usr/bin/env bash
# Run by Maven at generate-sources: fetches Cordova's Android framework source from npm, expands the
# AARs that Maven copied into target/aar (main) and target/aar-test (test), and makes R and the
# resource APK with Debian's aapt, named in the test_config.properties that Robolectric reads.
set -euo pipefail
T="$PWD/target"
if [ ! -d "$T/cordova/package/framework/src" ]; then
    mkdir -p "$T/cordova"
    (cd "$T/cordova" && npm pack -q cordova-android@8.1.0 && tar xzf cordova-android-8.1.0.tgz)
fi
res=()
for kind in aar aar-test; do
    out="$T/classes"; [ "$kind" = aar-test ] && out="$T/test-classes"
    mkdir -p "$out"
    for aar in "$T/$kind"/*.aar; do
        [ -f "$aar" ] || continue
        dir="${aar%.aar}"; rm -rf "$dir"; mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd "$out" && jar xf "$j")
        done
        if [ "$kind" = aar ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    done
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J "$T/generated-sources/r" -F "$T/resources.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ralnetro.elephant\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.apk" > "$T/test-classes/com/android/tools/test_config.properties"
