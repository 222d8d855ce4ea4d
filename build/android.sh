#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar (classes into target/classes, or target/test-classes
# for the test-only androidx.test:monitor; res/ and the manifest for aapt), then runs Debian's aapt
# over the app's resources and the AARs': it writes the R classes (for the manifest's package, each
# AAR's package and each package of the app whose code uses an R) into target/generated-sources/r,
# and the resource APK that Robolectric loads into target/.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
gen=$out/generated-sources/r
src=src/main/java
rm -rf "$gen" && mkdir -p "$gen" "$out/classes" "$out/test-classes/com/android/tools"

for file in "$out"/aar/*.aar; do
    dir=${file%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$file")" classes.jar AndroidManifest.xml res 2>/dev/null || true)
    classes=$out/classes
    [ "$(basename "$dir")" = androidx.test.monitor ] && classes=$out/test-classes
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$OLDPWD/$dir/classes.jar")
done

res_args=(-S src/main/res)
packages=()
for aar in "$out"/aar/*/; do
    # The old support library's resources clash with androidx's and material's, which hold the same names: only
    # its R packages are written, from those.
    [ -d "$aar/res" ] && [[ $(basename "$aar") != com.android.support.* ]] && res_args+=(-S "$aar/res")
    [ -f "$aar/AndroidManifest.xml" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
# Packages whose code imports an R, or uses R unqualified; those that hold an R.java of their own keep it.
while read -r pkg; do
    [ -f "$src/${pkg//.//}/R.java" ] || packages+=("$pkg")
done < <( {
    grep -rhoE '^import [a-z][A-Za-z0-9_.]*\.R;' "$src" | sed 's/^import //; s/\.R;$//'
    grep -rlE '(^|[^.A-Za-z0-9_])R\.(string|id|layout|drawable|color|dimen|style|styleable|attr|anim|array|raw|mipmap|xml|integer|bool|animator|font|plurals|menu)\.' "$src" --include=*.java --include=*.kt \
        | xargs grep -LE '^import [a-z][A-Za-z0-9_.]*\.R;' | xargs sed -n 's/^package \([A-Za-z0-9_.]*\).*/\1/p'
} | sort -u )

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$gen" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
