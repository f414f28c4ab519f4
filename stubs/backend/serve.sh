#!/usr/bin/env bash
# Starts the backend stand-in (http :80, https :443) and runs the given command against it:
#   bash stubs/backend/serve.sh mvn -B test     -> runs the command, stops the server, exits with its code
#   bash stubs/backend/serve.sh                 -> runs the server in the foreground
set -u
cd "$(dirname "$0")/../.."
OUT=target/backend
PASS=changeit
mkdir -p "$OUT/classes"
javac -encoding UTF-8 -d "$OUT/classes" $(find stubs/backend/src -name '*.java') || exit 1

# A fresh certificate for every backend host name, and a trust store holding it for the app's JVM.
rm -f "$OUT/server.jks" "$OUT/truststore.jks" "$OUT/server.crt"
SAN=$(awk '{printf "%sdns:%s", (NR>1?",":""), $2}' stubs/backend/hosts),ip:127.0.0.1
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
    -ext "SAN=$SAN" -keystore "$OUT/server.jks" -storetype JKS -storepass $PASS -keypass $PASS 2>/dev/null || exit 1
keytool -exportcert -rfc -alias backend -keystore "$OUT/server.jks" -storepass $PASS -file "$OUT/server.crt" 2>/dev/null || exit 1
keytool -importcert -noprompt -alias backend -file "$OUT/server.crt" -keystore "$OUT/truststore.jks" \
    -storetype JKS -storepass $PASS >/dev/null 2>&1 || exit 1

TOKEN=$$-$RANDOM
RUN=(java -Djava.awt.headless=true -Dbackend.token=$TOKEN -cp "$OUT/classes" backend.Main "$OUT/server.jks" $PASS stubs/backend/data)
if [ $# -eq 0 ]; then
    exec "${RUN[@]}"
fi

"${RUN[@]}" > "$OUT/server.log" 2>&1 &
PID=$!
trap 'kill $PID 2>/dev/null' EXIT
# Wait until this server (not another one on the ports) answers its own token.
for i in $(seq 1 150); do
    if ! kill -0 $PID 2>/dev/null; then cat "$OUT/server.log"; exit 1; fi
    curl -s http://127.0.0.1/__stub/ping | grep -q "\"$TOKEN\"" && break
    [ "$i" = 150 ] && { echo "backend stand-in did not answer" >&2; cat "$OUT/server.log"; kill $PID; exit 1; }
    sleep 0.2
done
"$@"
RC=$?
kill $PID 2>/dev/null
wait $PID 2>/dev/null
exit $RC
