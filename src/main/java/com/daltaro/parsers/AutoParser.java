package com.daltaro.parsers;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.daltaro.model.Component;
import com.daltaro.net.ApiResponse;
import com.daltaro.utils.ApiResponseHandler;
import com.sileria.util.DataParser;
import com.sileria.util.ParseException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Parses an API response body (the envelope of ApiResponse) with Jackson. The data becomes a
 * List of the class when it is a JSON array, a Map when the class is Map, else the class. The
 * main stage and alert nodes are handed to ApiResponseHandler.
 *
 * @param <T> the class of the data
 */
public class AutoParser<T> implements DataParser<String, ApiResponse<T>> {

    /**
     * Shared by every parser: a configured mapper is thread-safe and keeps its deserializers.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        setMapperArgs(mapper);
    }

    private final Class<T> clazz;

    public AutoParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Configures a mapper for the model: unknown keys are skipped, the fields are the JSON (getters
     * and setters are not, unless annotated), beans without fields write as {}, and each Component
     * read registers its handlers.
     */
    public static void setMapperArgs(ObjectMapper mapper) {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        mapper.registerModule(new SimpleModule().setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc,
                                                          JsonDeserializer<?> deserializer) {
                return Component.class.isAssignableFrom(beanDesc.getBeanClass())
                        ? new ComponentDeserializer(deserializer) : deserializer;
            }
        }));
    }

    @Override
    @SuppressWarnings("unchecked")
    public ApiResponse<T> parse(String body) throws ParseException {
        try {
            JsonNode root = mapper.readTree(body);
            if (root == null || !root.isObject()) {
                throw new ParseException("Not a response object: " + body);
            }
            JsonNode dataNode = root.get("data");
            T data = null;
            if (dataNode != null && !dataNode.isNull() && clazz != Void.class) {
                JavaType type;
                if (dataNode.isArray()) {
                    type = mapper.getTypeFactory().constructCollectionType(List.class, clazz);
                } else if (clazz == Map.class) {
                    type = mapper.getTypeFactory().constructType(Map.class);
                } else {
                    type = mapper.getTypeFactory().constructType(clazz);
                }
                data = (T) mapper.readerFor(type).readValue(dataNode);
            }
            ApiResponse<T> response = new ApiResponse<>(root.path("error").asInt(0),
                    textOf(root.get("message")), textOf(root.get("stream_id")), data,
                    root.get("main_stage"), root.get("alerts"));
            ApiResponseHandler.handleResponse(mapper, response);
            return response;
        } catch (IOException | IllegalArgumentException e) {
            throw new ParseException(e);
        }
    }

    private static String textOf(JsonNode node) {
        return node == null || node.isNull() ? null : node.asText();
    }

    /**
     * Calls Component.registerHandlers on each component once Jackson has read it.
     */
    private static class ComponentDeserializer extends DelegatingDeserializer {

        private static final long serialVersionUID = 7815970469849999785L;

        ComponentDeserializer(JsonDeserializer<?> delegatee) {
            super(delegatee);
        }

        @Override
        protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> newDelegatee) {
            return new ComponentDeserializer(newDelegatee);
        }

        @Override
        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            Object value = super.deserialize(p, ctxt);
            if (value instanceof Component) {
                ((Component) value).registerHandlers();
            }
            return value;
        }
    }
}
