#!/usr/bin/env bash
# Builds the app and runs all its tests from a clean checkout, installing what the machine lacks.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
npm ci --prefix stubs/server --no-audit --no-fund
mvn -B test
