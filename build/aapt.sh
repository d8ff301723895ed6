#!/usr/bin/env bash
# Compiles the app's resources (src/main/res, stubs/res) with the served AARs' resources through
# Debian's aapt into R classes and target/resources.ap_, and puts the AARs' classes on the class path.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ] || ! command -v unzip >/dev/null; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res unzip
fi
mkdir -p $T/classes $T/generated-sources/r $T/unpacked
RES_ARGS=()
PKGS=(com.szkj.library com.lxj.xpopup com.yljt.platform)
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' >/dev/null
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 pitfalls: <id name=".."/> shorthand, format on android: attrs in styleables
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
                -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
            if [ -s "$dir/R.txt" ]; then
                mkdir -p "$dir/res/values"
                { echo '<resources>'; awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$dir/R.txt"; echo '</resources>'; } > "$dir/res/values/aar-ids.xml"
            fi
        fi
    fi
    if [ -d "$dir/res" ]; then
        RES_ARGS+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
        fi
    fi
done
STUB_RES=()
[ -d stubs/res ] && STUB_RES=(-S stubs/res)
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${STUB_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -I $FW -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
