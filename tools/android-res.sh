#!/bin/sh
# Run by Maven (generate-sources): puts the classes of the AARs that Maven copied to target/dependency
# on the class path (target/classes), and makes every R class and the resource APK with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS=""
for aar in $T/dependency/*.aar; do
	d=$T/aar/$(basename "$aar" .aar)
	mkdir -p "$d"
	(cd "$d" && jar xf "../../../$aar")
	if [ -f "$d/classes.jar" ]; then
		(cd $T/classes && jar xf "../../$d/classes.jar")
	fi
	if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
		# aapt v1 reads neither aapt2's <id name=""/> nor android:lStar (API 31)
		find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
		RES="$RES -S $d/res"
		PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
	fi
done
rm -rf $T/classes/META-INF $T/classes/module-info.class
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${PKGS#:}"
# ContextCompat reads the index of android:lStar, whose line was dropped above
sed -i "s|public static final int ColorStateListItem_lStar = \([0-9]*\);|&\n        public static final int ColorStateListItem_android_lStar = \1;|" \
	$T/generated-sources/r/androidx/core/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=allador.sqsamplesclient
PROPS
