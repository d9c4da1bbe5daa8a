#!/bin/sh
# Compiles src/main/res with every AAR's res/ as overlays into R (target/generated-sources/r) and the
# resource package that Robolectric loads (target/resources.ap_). The package keeps R in com.jallalor.mds.hjgc60
# while the app id is com.jallalor.mds.hjgc, which the WeChat callback hjgc.wxapi.WXPayEntryActivity requires.
set -e
S=; for d in target/aar/*/res; do [ -d "$d" ] && S="$S -S $d"; done
P=$(grep -ho 'package="[^"]*"' target/aar/*/AndroidManifest.xml | sed 's/package="//;s/"//' | paste -sd:)
P="com.jallalor.mds.hjgc:com.jallalor.mds.sdk:com.umeng.umcrash:com.umeng.umzid:$P"
aapt package -f -m --auto-add-overlay --rename-manifest-package com.jallalor.mds.hjgc -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$P" -A src/main/assets -F target/resources.ap_
