#!/bin/sh
# Fetches the npm packages whose Java sources the build compiles (Cordova's framework, and the
# hot-code-push plugin's two path classes), unpacks the AARs (classes into target/classes,
# resources beside), then links the app's resources and assets with theirs: R classes for every
# package, and the resource APK that Robolectric reads.
set -e
t=$PWD/target
n=$t/npm/node_modules
for p in cordova-android@9.1.0 cordova-hot-code-push-plugin@1.5.3; do
  d=$n/${p%@*}
  [ -d $d ] && continue
  mkdir -p $d && (cd $t/npm && tar xzf "$(npm pack -q $p | tail -1)" -C $d --strip-components=1)
done
c=$t/generated-sources/chcp/com/nordnetab/chcp/main
mkdir -p $c/model $c/utils $t/generated-sources/r
cp $n/cordova-hot-code-push-plugin/src/android/src/com/nordnetab/chcp/main/model/PluginFilesStructure.java $c/model/
cp $n/cordova-hot-code-push-plugin/src/android/src/com/nordnetab/chcp/main/utils/Paths.java $c/utils/
rm -rf $t/assets && mkdir -p $t/assets && cp -r src/main/assets/. $t/assets/
cp $n/cordova-android/bin/templates/project/assets/www/cordova.js $t/assets/www/
res="-S src/main/res"; pk=""
mkdir -p $t/classes
for a in $t/aar-files/*.aar; do
  d=$t/aar/$(basename $a .aar); mkdir -p $d
  (cd $d && jar xf $a && if [ -f classes.jar ]; then cd $t/classes && jar xf $d/classes.jar; fi)
  [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ] || continue
  # aapt 1 knows <item type="id"> but not the <id> tag that newer AARs write
  find $d/res -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
  res="$res -S $d/res"
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
rm -rf $t/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A $t/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "${pk#:}:com.kernal.bankCard_sdk" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\n' "$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
