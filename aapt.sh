#!/bin/sh
# Run by Maven in generate-sources: puts each AAR's classes into target/classes (Maven leaves AARs
# off the class path), then makes R and target/app.ap_ with aapt from the app's and the AARs' res.
set -e
t=target res= pkgs=
mkdir -p $t/aar $t/classes $t/gen
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar)
  rm -rf $d && unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] || continue
  # aapt v1 does not know <id name=...>
  [ ! -f $d/res/values/values.xml ] || sed -i 's/<id name=/<item type="id" name=/g' $d/res/values/values.xml
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen --extra-packages ${pkgs#:} -F $t/app.ap_
