#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts that Maven has no plugin for here:
# unpacks the AAR libraries (classes onto the class path, res for aapt), makes R and the
# compiled resources with Debian's aapt, writes Robolectric's test_config.properties and
# relocates the kotlin-android-extensions compiler plugin for the unshaded compiler.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/test-aar-classes $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-aar-classes $t/generated-sources/r $t/test-classes/com/android/tools

unpack() { # aar, folder that takes its classes
    local dir=$t/aar/$(basename "$1" .aar)
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null
    done
    return 0
}
for aar in $t/aars/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/test-aars/*.aar; do
    [ -f "$t/aars/$(basename "$aar")" ] || unpack "$aar" $t/test-aar-classes
done

# aapt 10 rejects some newer res syntax of the AARs.
res_args=() packages=(com.alletia.sbaseobjects com.alletia.schat)
for dir in $t/aar/*/; do
    [ -d "$dir/res" ] || continue
    find "$dir/res" -name '*.xml' -exec perl -0pi -e '
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
        s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
        s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout[^/]*/};' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.alletia.mobappiteachers
EOF

tools=$t/tools
if [ ! -f $tools/kae-relocated.jar ]; then
    echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $tools/kae.rules
    java -cp "$tools/jarjar.jar:$tools/asm.jar:$tools/asm-commons.jar" org.pantsbuild.jarjar.Main \
        process $tools/kae.rules $tools/kotlin-android-extensions.jar $tools/kae-relocated.jar
fi
