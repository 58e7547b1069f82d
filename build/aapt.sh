#!/usr/bin/env bash
# Links the app's resources with those of its AARs (Debian's aapt2, against Android 10's
# framework-res), writes every R class to target/generated-sources/r and the resource package to
# target/resources.ap_, and merges the AARs' classes into target/classes (test-only AARs into
# target/test-classes). Resource ids are pinned to the values of the AppResources classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/flat" "$t/generated-sources/r"
mkdir -p "$t/flat" "$t/generated-sources/r" "$t/classes" "$t/test-classes" "$t/aars"

# Stable ids: every "public static int name = value;" of the three AppResources classes, under its
# nested type. Style names are written with dots in XML, so each style the app defines is looked up
# by its name with dots turned into underscores.
ids="$t/stable-ids.txt"
awk '/static final class/ {type=$5}
     /public static int/ {gsub(/;/, ""); printf "%s %s %d\n", type, $4, $6}' \
    src/main/java/com/garrodex/xq/*/AppResources.java | sort -u > "$t/appresources.txt"
styles=$(grep -rhoE '<style name="[^"]+"' src/main/res | sed -E 's/.*name="([^"]+)"/\1/' || true)
while read -r type name value; do
    if [ "$type" = style ]; then
        name=$(printf '%s\n' $styles | awk -v n="$name" '{k = $0; gsub(/\./, "_", k)} k == n {print; exit}')
        [ -n "$name" ] || continue
    fi
    printf 'com.garrodex.xq.pusher2:%s/%s = 0x%08x\n' "$type" "$name" "$value"
done < "$t/appresources.txt" > "$ids"

for file in "$t"/aar-files/*.aar; do
    dir="$t/aars/$(basename "$file" .aar)"
    [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
done

flats=()
packages=()
for aar in "$t"/aars/*/; do
    name=$(basename "$aar")
    case "$name" in
        *androidx.test*|*junit*) dest="$t/test-classes" ;;
        *) dest="$t/classes" ;;
    esac
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # core's values.xml names android:lStar, which API 29 lacks; a plain attr keeps the field.
        { grep -rl 'name="android:lStar"' "$aar/res" || true; } | xargs -r sed -i 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/'
        aapt2 compile --dir "$aar/res" -o "$t/flat/$name.zip"
        flats+=(-R "$t/flat/$name.zip")
    fi
    pkg=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done

aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml -o "$t/resources.ap_" \
    --java "$t/generated-sources/r" --auto-add-overlay --stable-ids "$ids" -A src/main/assets \
    --extra-packages "$extra" "${flats[@]}" -R "$t/flat/app.zip"
