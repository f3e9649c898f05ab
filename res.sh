#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# (Maven puts no AAR on a class path), makes R and the resource apk with Debian's aapt, and
# writes the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
unpack() { # unpack <aar folder> <classes folder>
    for aar in "$t/aar/$1"/*.aar; do
        d=$t/aar/x/$(basename "$aar" .aar)
        mkdir -p "$d" "$2"
        (cd "$d" && jar xf "$aar")
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && (cd "$2" && jar xf "$jar"); done
        if [ "$1" = main ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
            [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
        fi
    done
}
res=() pkgs=()
unpack main "$t/classes"
unpack test "$t/test-classes"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.apk"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.alvatro.launcher
PROPS
