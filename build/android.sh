#!/usr/bin/env bash
# Puts the Android libraries (AARs and apklibs that maven-dependency-plugin copied into target/libs) on the class
# path, and builds the app's resource table and R classes with aapt for the app and every library with resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
res=(-S src/main/res)
packages=com.welrelia.mauread.promoking.maureadmodular

# unpack LIB DIR: the archive's files into DIR
unpack() { rm -rf "$2"; unzip -qo "$1" -d "$2"; }
# classes DIR DEST: the AAR's classes (classes.jar and libs/*.jar) into DEST
classes() {
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        # unzip exits 11 when a jar has none of the excluded names
        [ -f "$jar" ] && { unzip -qqo "$jar" -x 'module-info.class' 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
    done
    return 0
}
# resources DIR: the library's res for aapt, and its package for an R class of its own
resources() {
    if [ -d "$1/res" ] && [ -n "$(ls -A "$1/res")" ]; then
        res+=(-S "$1/res")
        packages+=":$(grep -o 'package="[^"]*"' "$1/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
}

mkdir -p $T/classes $T/test-classes $T/libs/test-classes $T/generated-sources/aapt
for lib in $T/libs/main/*.aar; do
    dir=${lib%.aar}
    unpack "$lib" "$dir"
    classes "$dir" $T/classes
    resources "$dir"
done
# apklibs carry sources (added as source roots in the pom) and res
for lib in $T/libs/main/*.apklib; do
    dir=${lib%.apklib}
    unpack "$lib" "$dir"
    resources "$dir"
done
# test-only AARs (androidx.test monitor) go on the test class path (surefire's additionalClasspathElements), apart
# from the test classes so that surefire does not take their classes for tests
for lib in $T/libs/test/*.aar; do
    [ -f "$T/libs/main/$(basename "$lib")" ] && continue
    dir=${lib%.aar}
    unpack "$lib" "$dir"
    classes "$dir" $T/libs/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt -F $T/resources.ap_ \
    --extra-packages "$packages"

# Robolectric finds the app's resources and manifest through this file on the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.welrelia.mauread.promoking
PROPERTIES
