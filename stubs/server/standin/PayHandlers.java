// Stand-in for the payment server (hosts under paysite.example and pay.shopmall.example): hands out the session's keypad key, signed with JOSE when asked.
package standin;

import com.google.gson.JsonObject;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.UUID;

import standin.ShopServer.Request;
import standin.ShopServer.Response;

class PayHandlers {

    static void register(ShopServer server) {
        final KeyPair keys = newKeyPair();
        server.on("/users/my/keys/public", request -> publicKey(keys, request));
    }

    /** The server's key pair: its public modulus is the keypad key and signs the JOSE answers. */
    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hex of the public modulus, the form the client turns back into a key. */
    static String modulusHex(KeyPair keys) {
        return ((RSAPublicKey) keys.getPublic()).getModulus().toString(16);
    }

    /**
     * Answers only the app client (Accept ...;client=android), with a new session cookie in
     * X-App-Set-Cookie; an application/jose client gets the answer as a JWS signed by the server.
     */
    static Response publicKey(KeyPair keys, Request request) throws Exception {
        String accept = request.headers.get("accept");
        if (accept == null || !accept.contains("client=android")) {
            return error(406, "4006", "unsupported client");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("publicKey", modulusHex(keys));
        Response response;
        if (accept.startsWith("application/jose")) {
            JsonWebSignature jws = new JsonWebSignature();
            jws.setPayload(answer.toString());
            jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
            jws.setKey(keys.getPrivate());
            response = new Response(200, "application/jose", jws.getCompactSerialization().getBytes(StandardCharsets.UTF_8));
        } else {
            response = Response.json(answer);
        }
        return response.header("X-App-Set-Cookie", "PAYSESSION=" + UUID.randomUUID());
    }

    static Response error(int status, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("syrupPayError", error);
        Response response = Response.json(body);
        return new Response(status, "application/json", response.body);
    }
}
