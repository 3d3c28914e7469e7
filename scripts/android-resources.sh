#!/usr/bin/env bash
# Android build steps that Maven has no plug-in for here, run by pom.xml at generate-sources:
# unpacks the AARs that target/aar/{main,test} hold into class directories, packages the app's and the
# AARs' resources with Debian's aapt into the resource APK that Robolectric loads, makes one R.java per
# package, and writes Robolectric's test_config.properties.
set -euo pipefail
target="$1"; basedir="$2"
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/android"
rm -rf "$work"; mkdir -p "$work/res" "$work/gen" "$target/aar-classes/main" "$target/aar-classes/test" "$target/test-classes/com/android/tools"

packages=(); resargs=()
for scope in main test; do
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$work/aar/$name"
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/aar-classes/$scope"
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes/$scope"; done
    [ "$scope" = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # This aapt predates <id name=".."/> in values files and android:lStar.
      cp -r "$dir/res" "$work/res/$name"
      find "$work/res/$name" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
      find "$work/res/$name" -name '*.xml' -exec sed -i 's/ android:lStar="[^"]*"//g; /<attr name="android:lStar"\s*\/>/d; /<attr format="float" name="android:lStar"\s*\/>/d' {} +
      resargs+=(-S "$work/res/$name")
      packages+=("$pkg")
    elif [ -n "$pkg" ]; then
      packages+=("$pkg")
    fi
  done
done

rm -f "$target"/aar-classes/*/META-INF/MANIFEST.MF
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.galridor.android$' | paste -sd: -)
assets="$basedir/src/main/assets"; [ -d "$assets" ] || assets="$work/assets"; mkdir -p "$assets"
# Tests launch Compose's ComponentActivity as ui-test-manifest declares it, and Google sign-in reads
# the Play services version that play-services-basement's manifest adds when manifests are merged;
# Robolectric reads the app's activities from the manifest packaged into the resource APK.
mkdir -p "$work/test-manifest"
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" android:theme="@style/Theme.GalriDor" />\n        <meta-data android:name="com.google.android.gms.version" android:value="@integer/google_play_services_version" />\n    </application>#' \
  "$basedir/src/main/AndroidManifest.xml" > "$work/test-manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -J "$work/gen" -M "$work/test-manifest/AndroidManifest.xml" \
  -S "$basedir/src/main/res" "${resargs[@]}" --extra-packages "$extra" -I "$framework" \
  -A "$assets" -F "$work/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$work/resources.ap_
android_merged_manifest=$work/test-manifest/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.galridor.android
PROPS
