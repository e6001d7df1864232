#!/bin/bash
# The start: builds the app, then runs the backend replacement and the app under Robolectric
# (com.daltaro.host.Start). Steps are read from standard input, one a line; the screen is printed
# after each.
set -e
cd "$(dirname "$0")/.."
${MVN:-mvn} -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test < /dev/null >&2
exec java $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.daltaro.host.Start
