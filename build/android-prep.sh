#!/usr/bin/env bash
# Run by Maven in generate-sources (exec-maven-plugin), after the AAR copies:
# unpacks the support library AARs onto the class paths, makes R with Debian's aapt,
# builds the native-lib stand-in with gcc and makes the stand-in server's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native

unpack() { # unpack <aar-dir> <classes-dir>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$2/META-INF"
  done
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes

res=()
for d in $T/aar-x/com.android.support.*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.transition:android.support.v7.cardview:android.support.v7.recyclerview \
  -J $T/generated-sources/r -F $T/resources.ap_

gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o $T/native/libnative-lib.so src/main/c/native-lib.c

[ -f $T/stub/truststore.p12 ] || bash stubs/make-cert.sh $T/stub
