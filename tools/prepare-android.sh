#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX/Material AARs onto the class
# path, makes R and target/resources.ap_ with Debian's aapt, and writes the backend stand-in's
# certificate and hosts file for the tests and the start.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes"

unpack() { # $1 aar, $2 classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    true
}

for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

# library resources, with the three fixes Debian's aapt needs (copies under target/ only)
res_args=(-S src/main/res)
packages=()
rm -rf "$T/aar-res"
mkdir -p "$T/aar-res"
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    [ -d "$dir/res" ] || continue
    cp -r "$dir/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:\([^"]*\)"\/>/<attr name="android:\1"\/>/g' {} +
    find "$T/aar-res/$name" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/="@id\//="@+id\//g' {} +
    res_args+=(-S "$T/aar-res/$name")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.galleto$' | paste -sd: -)

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    | grep -v 'Invalid ID 0x00000000' || true
[ -f "$T/generated-sources/r/com/galleto/R.java" ] || { echo "aapt made no R"; exit 1; }

# the backend stand-in's self-signed certificate and the names that reach it
if [ ! -f "$T/backend.jks" ]; then
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=localhost" -ext "SAN=dns:localhost,dns:google.com,dns:api.galleto-tips.test,ip:127.0.0.1" \
        -keystore "$T/backend.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
fi
printf '127.0.0.1 localhost google.com api.galleto-tips.test\n' > "$T/hosts"
