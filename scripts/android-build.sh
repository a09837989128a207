#!/usr/bin/env bash
# Generates what Gradle's Android plugin would: unpacks the AARs' classes onto the class paths
# (test-only ones into target/test-libs, which surefire adds without scanning it for tests),
# makes R with Debian's aapt from the app's res and every AAR's res, and the AIDL interfaces.
set -euo pipefail
target=target
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, destination
    local tmp; tmp=$(mktemp -d)
    unzip -q -o "$1" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    if [ -s "$tmp/R.txt" ] && [ -d "$tmp/res" ]; then
        res_dirs+=(-S "$tmp/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
    fi
}

mkdir -p $target/classes $target/test-libs $target/generated-sources/r $target/generated-sources/aidl
res_dirs=()
packages=()
for aar in $aars/main/*.aar; do
    unpack "$aar" $target/classes
done
for aar in $aars/test/*.aar; do
    [ -f "$aars/main/$(basename "$aar")" ] || unpack "$aar" $target/test-libs
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I $framework -J $target/generated-sources/r -F $target/resources.ap_ --extra-packages "$extra"

find src/main/aidl -name '*.aidl' -print0 | while IFS= read -r -d '' f; do
    aidl --lang=java -I src/main/aidl -o $target/generated-sources/aidl "$f"
done
