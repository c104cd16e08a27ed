#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR that target/aar holds, puts its
# classes on the class path (target/classes), compiles the app's resources together with the
# libraries' by Debian's aapt into target/res.ap_ with the libraries' R classes in target/gen, and
# tells Robolectric where that resource package is. chatbot.aichat's own R is the committed R.java.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-x" "$T/gen"
mkdir -p "$T/aar-x" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"
res=() packages=()
for aar in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    if [ -d "$d/res" ]; then
        # aapt v1 reads <item type="id" name="x"/>, not <id name="x"/>.
        find "$d/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$T/sdk/android-all-14.jar" -J "$T/gen" -F "$T/res.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -rf "$T/gen/chatbot"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=chatbot.aichat
EOF
