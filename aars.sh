#!/bin/sh
# Unpacks the androidx AARs, which Maven can't resolve, into target/classes with R classes.
set -e
mkdir -p target/classes target/aar/r
cd target/aar
for a in androidx.compose.runtime:runtime-android:1.7.0 androidx.compose.runtime:runtime-saveable-android:1.7.0 \
    androidx.compose.ui:ui-android:1.7.0 androidx.compose.ui:ui-graphics-android:1.7.0 \
    androidx.compose.ui:ui-unit-android:1.7.0 androidx.compose.ui:ui-geometry-android:1.7.0 \
    androidx.compose.ui:ui-text-android:1.7.0 androidx.compose.foundation:foundation-android:1.7.0 \
    androidx.compose.foundation:foundation-layout-android:1.7.0 androidx.activity:activity:1.7.0 \
    androidx.core:core:1.13.1 androidx.savedstate:savedstate:1.2.1 androidx.arch.core:core-runtime:2.2.0 \
    androidx.lifecycle:lifecycle-viewmodel:2.6.1 androidx.lifecycle:lifecycle-viewmodel-savedstate:2.6.1 \
    androidx.lifecycle:lifecycle-runtime-android:2.8.3 androidx.lifecycle:lifecycle-runtime-compose-android:2.8.3 \
    androidx.customview:customview-poolingcontainer:1.0.0 androidx.test:monitor:1.8.0; do
  mvn -q dependency:copy -Dartifact=$a:aar -DoutputDirectory=.
done
for f in *.aar; do
  rm -rf x && mkdir x && (cd x && jar xf ../$f)
  (cd ../classes && jar xf ../aar/x/classes.jar)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' x/AndroidManifest.xml)
  [ ! -f x/R.txt ] || sed "s/^/$p /" x/R.txt >> r.txt
done
# ids only, one per name in every package, as in an app
awk '$3 == "id" { if (!($4 in v)) v[$4] = 2130706433 + n++; s[$1] = s[$1] "public static int " $4 " = " v[$4] ";" }
  END { for (p in s) { system("mkdir -p r/" p)
    print "package " p "; public final class R { public static final class id {" s[p] "} }" > "r/" p "/R.java" } }' r.txt
javac -nowarn -d ../classes r/*/R.java
