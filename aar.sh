#!/bin/bash
# Puts the classes of the AAR dependencies on the class path and compiles the resources with
# Debian's aapt into one resource apk, its R classes and Robolectric's test_config.properties.
set -e
T=target; X=$T/aar; res=(); pkgs=()
rm -rf $X $T/generated-sources/r; mkdir -p $X $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for f in $T/aars/*.aar; do
    d=$X/$(basename $f .aar)
    unzip -qo $f -d $d
    case $d in */monitor-*|*/espresso-*) out=$T/test-classes;; *) out=$T/classes;; esac
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
    [ -d $d/res ] || continue
    # aapt v1 rejects these forms: <id name="x"/>, format on android: attrs, forward @id/ in layouts
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S $d/res)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
    # R classes for each library that reads its own, but androidx.cardview.R is in src/main/java
    if [ $p != androidx.cardview ] && unzip -p $d/classes.jar | grep -qa "${p//./\/}/R\\$"; then pkgs+=($p); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ \
    -J $T/generated-sources/r --extra-packages $(IFS=:; echo "${pkgs[*]}")
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" com.zenveto.easyimagecompressor \
    > $T/test-classes/com/android/tools/test_config.properties
