/*
 * Exercises JsonUtil and BJsonUtil under JUnit 5 by passing a small public-field Item bean through
 * their serialize, clone, type-change, array and path-lookup helpers. The item factory builds each
 * fixture, and the last test checks that BJsonUtil gives the same serialized text as JsonUtil.
 */
package com.lorletra.basic.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class JsonUtilTest {

    public static class Item {
        public String name;
        public Integer count;
    }

    static Item item(String name, Integer count) {
        Item item = new Item();
        item.name = name;
        item.count = count;
        return item;
    }

    @Test
    void convertsObjects() {
        Item source = item("a", 2);
        // The expected text puts count before name, so the serializer orders keys alphabetically
        // here rather than by field declaration.
        assertEquals("{\"count\":2,\"name\":\"a\"}", JsonUtil.toString(source));
        Item copy = JsonUtil.clone(source, Item.class);
        assertNotSame(source, copy);
        assertEquals("a", copy.name);

        // Converting to a String-valued map turns the Integer 2 into the text "2".
        Map<String, String> map = JsonUtil.changeType(source, new TypeReference<Map<String, String>>() { }.getType());
        assertEquals("2", map.get("count"));
        // The trailing "name" argument leaves that field out of the copy, while count 2 survives.
        Item dropped = JsonUtil.changeObjectType(source, Item.class, "name");
        assertNull(dropped.name);
        assertEquals(2, dropped.count);

        List<Item> items = JsonUtil.parseArray(List.of(source, item("b", 3)), Item.class);
        assertEquals("b", items.get(1).name);
        JSONArray array = JsonUtil.parseArray(List.of("x", "y"));
        assertArrayEquals(new String[]{"x", "y"}, JsonUtil.toStringArr(array));
        assertArrayEquals(new Integer[]{1, 2}, JsonUtil.toIntegerArr(JsonUtil.parseArray(new int[]{1, 2})));
        assertEquals("a", JsonUtil.toJSONObject(source).getString("name"));
    }

    @Test
    void getsByPath() {
        // Agent is a two-element array, and LB appears both as a subject value and as a key.
        JSONObject task = JSON.parseObject("{\"data\":{\"attributeMap\":{\"Agent\":[{\"subject\":\"LB\"},"
                + "{\"subject\":\"A\"}],\"LB\":\"COCO\"}}}");
        assertEquals("LB", JsonUtil.get(task, "data.attributeMap.Agent[0].subject"));
        assertEquals("A", (String) JsonUtil.get(task, "data.attributeMap.Agent[1].subject"));
        assertEquals("COCO", JsonUtil.get(task, "data.attributeMap.LB"));
        // The index given as its own "[1]" segment reaches the same value as the dotted path.
        assertEquals("A", JsonUtil.get(task, "data", "attributeMap", "Agent", "[1]", "subject"));
        assertNull(JsonUtil.get(task, "data.missing.subject"));
        // An index past the end of Agent (size 2), like a missing key, yields null instead of
        // throwing.
        assertNull(JsonUtil.get(task, "data.attributeMap.Agent[5].subject"));
    }

    @Test
    void oldJsonUtilConvertsObjects() {
        Item source = item("a", 2);
        assertEquals(JsonUtil.toString(source), BJsonUtil.toString(source));
        Item copy = BJsonUtil.clone(source, Item.class);
        assertNotSame(source, copy);
        assertEquals(2, BJsonUtil.<Item>changeType(source, Item.class).count);
        assertEquals("a", BJsonUtil.parseArray(List.of(source), Item.class).get(0).name);
        assertEquals(2, BJsonUtil.toJSONObject(source).getIntValue("count"));
        assertArrayEquals(new String[]{"x"}, BJsonUtil.toStringArr(BJsonUtil.parseArray(List.of("x"))));
        assertArrayEquals(new Integer[]{7}, BJsonUtil.toIntegerArr(BJsonUtil.parseArray(List.of(7))));
    }
}
