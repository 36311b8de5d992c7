/*
 * Drives the MQTT plugin through its method channel the way Dart would, against a broker managed
 * by the Mqtt helper. Each test calls setup with product key, device name and secret, then
 * subscribes, publishes, unsubscribes or destroys. Every reply is a map whose "status" is "0" on
 * success, "1" on failure and "2" for an unknown method. Messages the broker delivers on
 * subscribed topics arrive on the "ali_mqtt_upload" event stream in publish order.
 */
package com.alretro.ali_mqtt_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import host.DartSide;
import host.Mqtt;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliMqttPluginTest {
  private DartSide side;

  @Before
  public void start() throws Exception {
    Mqtt.start();
    side = DartSide.start();
  }

  /**
   * Asserts the channel reply kind is "success" even when the plugin fails, because failures are
   * reported inside the map's "status" and "message" and not as channel errors.
   */
  private Map<?, ?> call(String method, String json) {
    DartSide.Reply r = side.call("ali_mqtt_plugin", method, DartSide.json(json));
    assertEquals("success", r.kind);
    return (Map<?, ?>) r.value;
  }

  private void setup() {
    assertEquals("0", call("setup", "{\"productKey\":\"pk\",\"deviceName\":\"dev\",\"deviceSecret\":\"s\"}").get("status"));
  }

  @Test
  public void subscribedTopicsReachTheEventChannel() throws Exception {
    // The listener is registered before setup, so the stream is open from the start; the next test
    // covers opening it afterwards.
    List<Object> events = side.listen("ali_mqtt_upload", null);
    setup();
    assertEquals("0", call("subscribe", "{\"topic\":\"/pk/dev/a\"}").get("status"));
    assertEquals("0", call("subscribe", "{\"topic\":\"/pk/dev/b\"}").get("status"));
    Mqtt.publish("/pk/dev/a", "first");
    Mqtt.publish("/pk/dev/b", "second");
    // Delivery is asynchronous, so the test waits up to ten seconds for both payloads before
    // comparing order.
    side.waitFor(() -> events.size() >= 2, 10_000);
    assertEquals(Arrays.asList("first", "second"), events);
  }

  @Test
  public void eventStreamOpenedAfterSetupGetsTheMessages() throws Exception {
    setup();
    List<Object> events = side.listen("ali_mqtt_upload", null);
    assertEquals("0", call("subscribe", "{\"topic\":\"/pk/dev/d\"}").get("status"));
    Mqtt.publish("/pk/dev/d", "after");
    side.waitFor(() -> !events.isEmpty(), 10_000);
    assertEquals(Arrays.asList("after"), events);
  }

  @Test
  public void publishReachesAnotherClient() throws Exception {
    List<String> got = Mqtt.expect("/pk/dev/up");
    setup();
    assertEquals("0", call("publish", "{\"topic\":\"/pk/dev/up\",\"content\":\"hi\",\"iQos\":1}").get("status"));
    side.waitFor(() -> !got.isEmpty(), 10_000);
    assertEquals(Arrays.asList("hi"), got);
  }

  @Test
  public void unsubscribeStopsDelivery() throws Exception {
    List<Object> events = side.listen("ali_mqtt_upload", null);
    setup();
    call("subscribe", "{\"topic\":\"/pk/dev/c\"}");
    Mqtt.publish("/pk/dev/c", "early");
    // Waiting for "early" makes sure the subscription is live before unsubscribing, so the later
    // absence of "late" means something.
    side.waitFor(() -> !events.isEmpty(), 10_000);
    assertEquals("0", call("unsubscribe", "{\"topic\":\"/pk/dev/c\"}").get("status"));
    Mqtt.publish("/pk/dev/c", "late");
    // Gives "late" a second to arrive; if unsubscribe failed it would show up as a second event.
    side.idle(1000);
    assertEquals(Arrays.asList("early"), events);
  }

  @Test
  public void destroyDisconnects() {
    setup();
    assertEquals("0", call("destroy", "{}").get("status"));
    // no session is left to publish through
    assertEquals("1", call("publish", "{\"topic\":\"/pk/dev/up\",\"content\":\"x\",\"iQos\":0}").get("status"));
  }

  @Test
  public void setupWithoutBrokerFailsWithMessage() throws Exception {
    String url = Mqtt.start();
    // Points the broker property at a port from Mqtt.freePort; setup must then answer status "1"
    // with a non-empty message.
    System.setProperty(Mqtt.KEY, "tcp://127.0.0.1:" + Mqtt.freePort());
    try {
      Map<?, ?> r = call("setup", "{\"productKey\":\"pk\",\"deviceName\":\"dev\",\"deviceSecret\":\"s\"}");
      assertEquals("1", r.get("status"));
      assertFalse(((String) r.get("message")).isEmpty());
    } finally {
      // Restores the url returned by Mqtt.start so the property is left as other tests expect.
      System.setProperty(Mqtt.KEY, url);
    }
  }

  @Test
  public void unknownMethodIsNotSupported() {
    Map<?, ?> r = call("reboot", "{}");
    assertEquals("2", r.get("status"));
    assertEquals("notSupport", r.get("message"));
  }
}
