/*
 * Converts between the editor's topology model (a TopologyDiagram of nodes, clouds, LANs and
 * connections) and an Experiment object graph. That graph is written to and read from XML through
 * Castor with a mapping file on the classpath. Two export paths build an Experiment, one from a
 * diagram and one from a topdl TopologyType, and both end in export(Experiment, String), which
 * does the marshalling; load does the reverse. experimentToTopologyDiagram rebuilds a diagram from
 * a loaded Experiment and reads back the layout, color and substrate-kind attribute keys that the
 * diagram export writes. LANs and direct links both become substrates, and elements reach them
 * through interfaces that name a substrate id, so these id strings tie the two sides together on
 * reload.
 */
package lorvivik.topology.persistence;

import edu.calvevio.www.topdl.AttributeType;
import edu.calvevio.www.topdl.ComputerType;
import edu.calvevio.www.topdl.ElementType;
import edu.calvevio.www.topdl.InterfaceType;
import edu.calvevio.www.topdl.OperatingsystemType;
import edu.calvevio.www.topdl.SubstrateType;
import edu.calvevio.www.topdl.TopologyType;

import lorvivik.topology.model.CloudElement;
import lorvivik.topology.model.LanElement;
import lorvivik.topology.model.NodeElement;
import lorvivik.topology.model.TopologyConnection;
import lorvivik.topology.model.TopologyDiagram;
import lorvivik.topology.model.TopologyElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Only static methods and constants, with no instance state, so calls share nothing except the
 * files they read and write.
 */
public class Persistence {
    /**
     * Classpath resource name of the Castor mapping, resolved by getMappingURL for both writing
     * and reading.
     */
    public static final String MAP = "lorvivik/topology/persistence/mapping.xml";

    /**
     * Attribute keys written by export(TopologyDiagram, String) and matched with equals in
     * experimentToTopologyDiagram; renaming one means files written with the old key no longer
     * restore layout or color.
     */
    public static final String LOC_X_PROP = "location.x";
    public static final String LOC_Y_PROP = "location.y";
    public static final String DIM_W_PROP = "dimension.w";
    public static final String DIM_H_PROP = "dimension.h";
    public static final String BGCOLOR_R_PROP = "bgcolor.r";
    public static final String BGCOLOR_G_PROP = "bgcolor.g";
    public static final String BGCOLOR_B_PROP = "bgcolor.b";
    public static final String SHAPE_PROP = "shape";
    /**
     * SUBSTRATE_TYPE_PROP is the key, and SUBSTRATE_TYPE_CONN and SUBSTRATE_TYPE_LAN are its two
     * values; isLan checks for the LAN value.
     */
    public static final String SUBSTRATE_TYPE_PROP = "substrate.type";
    public static final String SUBSTRATE_TYPE_CONN = "substrate.connection";
    public static final String SUBSTRATE_TYPE_LAN = "substrate.lan";
    public static final String OSID_PROP = "osid";
    /**
     * Ids of the two ends of a direct link, stored as attributes of its substrate.
     */
    public static final String CONN_SRC_PROP = "connection.source";
    public static final String CONN_TAR_PROP = "connection.target";

    /**
     * Writes LAN substrates, then direct-link substrates, then nodes and clouds with one interface
     * per connection. All substrates must be added before the node loop, because findSubstrate
     * looks them up there. Returns whether the file was written.
     */
    public static boolean export(TopologyDiagram model, String file) {
        // One experiment is filled in order: LAN substrates, link substrates, computers, clouds,
        // then the control computer.
        Experiment experiment = new Experiment();

        // Each LAN becomes a substrate whose id is the LAN id; interfaces of nodes and clouds
        // attached to the LAN later name this same id. Capacity, latency and loss rate are written
        // only when set and non-empty, while layout and color are always written.
        for (LanElement lan : model.getLans()) {
            Substrate sub = new Substrate();
            sub.setId(lan.getId());
            sub.setGraphId(lan.getGraphId());

            // The casts assume LAN properties are stored as strings; any other type throws
            // ClassCastException here.
            String cap = (String)lan.getLanProperty(LanElement.BANDWIDTH_PROP);
            if (cap != null && !cap.isEmpty()) {
                sub.setCapacity(new Capacity(cap, "Max"));
            }
            String lat = (String)lan.getLanProperty(LanElement.LATENCY_PROP);
            if (lat != null && !lat.isEmpty()) {
                sub.setLatency(new Latency(lat, "Max"));
            }
            String lossrate = (String)lan.getLanProperty(LanElement.LOSSRATE_PROP);
            if (lossrate != null && !lossrate.isEmpty()) {
                sub.addAttribute(new Attribute(LanElement.LOSSRATE_PROP, lossrate));
            }

            // Marking the substrate as a LAN lets isLan keep it a LAN on reload even when only one
            // or two elements attach to it.
            sub.addAttribute(new Attribute(SUBSTRATE_TYPE_PROP, SUBSTRATE_TYPE_LAN));
            sub.addAttribute(new Attribute(LOC_X_PROP, Integer.toString(lan.getLocation().x)));
            sub.addAttribute(new Attribute(LOC_Y_PROP, Integer.toString(lan.getLocation().y)));
            sub.addAttribute(new Attribute(DIM_W_PROP, Integer.toString(lan.getSize().width)));
            sub.addAttribute(new Attribute(DIM_H_PROP, Integer.toString(lan.getSize().height)));
            sub.addAttribute(new Attribute(BGCOLOR_R_PROP, Integer.toString(lan.getBackgroundColor().getRed())));
            sub.addAttribute(new Attribute(BGCOLOR_G_PROP, Integer.toString(lan.getBackgroundColor().getGreen())));
            sub.addAttribute(new Attribute(BGCOLOR_B_PROP, Integer.toString(lan.getBackgroundColor().getBlue())));

            experiment.addSubstrate(sub);
        }


        // Only connections leaving a node or cloud are visited, so each direct link is written
        // once, from its source side. A link whose target is a LAN is skipped because the LAN
        // substrate already stands for it.
        ArrayList<TopologyElement> nodes = new ArrayList<TopologyElement>();
        nodes.addAll(model.getNodes());
        nodes.addAll(model.getClouds());

        for (TopologyElement element : nodes) {
            for (TopologyConnection c : element.getSourceConnections()) {
                if (c.getTarget() instanceof LanElement) { continue; }
                Substrate sub = new Substrate();
                // The link substrate is keyed by the connection id, which is how findSubstrate
                // finds it in the node and cloud loops below. It gets endpoints and color but no
                // location or size.
                sub.setId(c.getId());

                String cap = (String)c.getConnectionProperty(TopologyConnection.BANDWIDTH_PROP);
                if (cap != null && !cap.isEmpty()) {
                    sub.setCapacity(new Capacity(cap, "Max"));
                }
                String lat = (String)c.getConnectionProperty(TopologyConnection.LATENCY_PROP);
                if (lat != null && !lat.isEmpty()) {
                    sub.setLatency(new Latency(lat, "Max"));
                }
                String lossrate = (String)c.getConnectionProperty(TopologyConnection.LOSSRATE_PROP);
                if (lossrate != null && !lossrate.isEmpty()) {
                    sub.addAttribute(new Attribute(TopologyConnection.LOSSRATE_PROP, lossrate));
                }
                sub.addAttribute(new Attribute(SUBSTRATE_TYPE_PROP, SUBSTRATE_TYPE_CONN));
                sub.addAttribute(new Attribute(CONN_SRC_PROP, c.getSource().getId()));
                sub.addAttribute(new Attribute(CONN_TAR_PROP, c.getTarget().getId()));
                sub.addAttribute(new Attribute(BGCOLOR_R_PROP, Integer.toString(c.getColor().getRed())));
                sub.addAttribute(new Attribute(BGCOLOR_G_PROP, Integer.toString(c.getColor().getGreen())));
                sub.addAttribute(new Attribute(BGCOLOR_B_PROP, Integer.toString(c.getColor().getBlue())));

                experiment.addSubstrate(sub);
            }
        }


        // Every node becomes a computer wrapped in an Element; clouds follow in their own loop.
        for (NodeElement node : model.getNodes()) {
            Computer comp = new Computer();
            comp.setId(node.getId());
            comp.setGraphId(node.getGraphId());

            // The OS is written only when set, as a single osid attribute, which
            // experimentToTopologyDiagram reads back as the first OS attribute.
            String os = (String)node.getNodeProperty(NodeElement.OS_PROP);
            if (os != null && !os.isEmpty()) {
                OS operSys = new OS();
                operSys.addAttribute( new Attribute(OSID_PROP, os));
                comp.setOS(operSys);
            }

            // Source connections come first, then target ones; a connection's position in this
            // list fixes its interface number.
            ArrayList<TopologyConnection> conns = new ArrayList<TopologyConnection>();
            conns.addAll(node.getSourceConnections());
            conns.addAll(node.getTargetConnections());

            // Interface numbering restarts for each node. For example, a node with two outgoing
            // direct links and one LAN link gets inf000, inf001 and inf002 in list order.
            int count = 0;
            Substrate sub = null;
            for (TopologyConnection con : conns) {
                sub = null;

                // A hit means a direct link, whose substrate carries the connection id. A miss is
                // treated as a link to a LAN, because links to LANs were skipped in the substrate
                // loop.
                sub = findSubstrate(experiment.getSubstrates(), con.getId());

                if (sub == null) {
                    TopologyElement source = con.getSource();
                    TopologyElement target = con.getTarget();
                    LanElement lan;
                    // Takes whichever end is the LAN; the cast on target assumes that when the
                    // source is not a LAN, the target is.
                    if (source instanceof LanElement) {
                        lan = (LanElement)source;
                    } else {
                        lan = (LanElement)target;
                    }

                    Capacity capacity = null;
                    String cap = (String)con.getConnectionProperty(TopologyConnection.BANDWIDTH_PROP);
                    if (cap != null && !cap.isEmpty()) {
                        capacity = new Capacity(cap, "Max");
                    }
                    Latency latency = null;
                    String lat = (String)con.getConnectionProperty(TopologyConnection.LATENCY_PROP);
                    if (lat != null && !lat.isEmpty()) {
                        latency = new Latency(lat, "Max");
                    }

                    // The interface names the LAN id and carries the connection's own bandwidth,
                    // latency and loss rate, plus the connection id. experimentToTopologyDiagram
                    // uses that id to recreate the connection under the same id.
                    Interface iface = new Interface(lan.getId(), "inf"+format(count), capacity);
                    iface.setLatency(latency);
                    iface.setConnId(con.getId());
                    String lossrate = (String)con.getConnectionProperty(TopologyConnection.LOSSRATE_PROP);
                    if (lossrate != null && !lossrate.isEmpty()) {
                        iface.addAttribute(new Attribute(TopologyConnection.LOSSRATE_PROP, lossrate));
                    }
                    comp.addInterface(iface);
                } else {
                    // For a direct link, the interface names the link substrate and copies only
                    // its capacity; latency and loss rate stay on the substrate. No connId is set,
                    // so on reload this interface makes no connection of its own, and the link is
                    // rebuilt from the substrate instead.
                    Capacity cap = sub.getCapacity();
                    Interface iface = new Interface(sub.getId(), "inf"+format(count), cap);
                    comp.addInterface(iface);
                }
                // The count advances in both branches, so the numbers stay contiguous per element.
                count++;
            }

            // node properties
            String hw = (String)node.getNodeProperty(NodeElement.HARDWARE_PROP);
            if (hw != null && !hw.isEmpty()) {
                comp.addAttribute(new Attribute(NodeElement.HARDWARE_PROP, hw));
            }
            String rpm = (String)node.getNodeProperty(NodeElement.RPMFILES_PROP);
            if (rpm != null && !rpm.isEmpty()) {
                comp.addAttribute(new Attribute(NodeElement.RPMFILES_PROP, rpm));
            }
            String tar = (String)node.getNodeProperty(NodeElement.TARFILES_PROP);
            if (tar != null && !tar.isEmpty()) {
                comp.addAttribute(new Attribute(NodeElement.TARFILES_PROP, tar));
            }
            String testbed = (String)node.getNodeProperty(NodeElement.TESTBED_PROP);
            if (testbed != null && !testbed.isEmpty()) {
                comp.addAttribute(new Attribute(NodeElement.TESTBED_PROP, testbed));
            }
            String startup = (String)node.getNodeProperty(NodeElement.STARTUP_PROP);
            if (startup != null && !startup.isEmpty()) {
                comp.addAttribute(new Attribute(NodeElement.STARTUP_PROP, startup));
            }

            // Layout, color and shape are written unconditionally; on reload, missing location or
            // size values fall back to 0.
            comp.addAttribute(new Attribute(LOC_X_PROP, Integer.toString(node.getLocation().x)));
            comp.addAttribute(new Attribute(LOC_Y_PROP, Integer.toString(node.getLocation().y)));
            comp.addAttribute(new Attribute(DIM_W_PROP, Integer.toString(node.getSize().width)));
            comp.addAttribute(new Attribute(DIM_H_PROP, Integer.toString(node.getSize().height)));
            comp.addAttribute(new Attribute(BGCOLOR_R_PROP, Integer.toString(node.getBackgroundColor().getRed())));
            comp.addAttribute(new Attribute(BGCOLOR_G_PROP, Integer.toString(node.getBackgroundColor().getGreen())));
            comp.addAttribute(new Attribute(BGCOLOR_B_PROP, Integer.toString(node.getBackgroundColor().getBlue())));
            comp.addAttribute(new Attribute(SHAPE_PROP, node.getShape()));

            // The mapped PC is written only when non-null.
            String pc = node.getMappedPC();
            if (pc != null) {
                comp.setMappedPC(pc);
            }

            // The Element wrapper is read back through getComputer in experimentToTopologyDiagram.
            experiment.addElement(new Element(comp));
        }


        // Clouds follow the node pattern, with the same interface numbering and LAN-or-link
        // choice, but carry no OS, node properties or mapped PC.
        for (CloudElement cloudElem : model.getClouds()) {
            Cloud cloud = new Cloud();
            cloud.setId(cloudElem.getId());
            cloud.setGraphId(cloudElem.getGraphId());

            ArrayList<TopologyConnection> conns = new ArrayList<TopologyConnection>();
            conns.addAll(cloudElem.getSourceConnections());
            conns.addAll(cloudElem.getTargetConnections());

            int count = 0;
            Substrate sub = null;
            for (TopologyConnection con : conns) {
                sub = null;

                sub = findSubstrate(experiment.getSubstrates(), con.getId());

                if (sub == null) {
                    TopologyElement source = con.getSource();
                    TopologyElement target = con.getTarget();
                    LanElement lan;
                    if (source instanceof LanElement) {
                        lan = (LanElement)source;
                    } else {
                        lan = (LanElement)target;
                    }

                    Capacity capacity = null;
                    String cap = (String)con.getConnectionProperty(TopologyConnection.BANDWIDTH_PROP);
                    if (cap != null && !cap.isEmpty()) {
                        capacity = new Capacity(cap, "Max");
                    }
                    Latency latency = null;
                    String lat = (String)con.getConnectionProperty(TopologyConnection.LATENCY_PROP);
                    if (lat != null && !lat.isEmpty()) {
                        latency = new Latency(lat, "Max");
                    }

                    Interface iface = new Interface(lan.getId(), "inf"+format(count), capacity);
                    iface.setLatency(latency);
                    iface.setConnId(con.getId());
                    String lossrate = (String)con.getConnectionProperty(TopologyConnection.LOSSRATE_PROP);
                    if (lossrate != null && !lossrate.isEmpty()) {
                        iface.addAttribute(new Attribute(TopologyConnection.LOSSRATE_PROP, lossrate));
                    }
                    cloud.addInterface( iface);
                } else {
                    Capacity cap = sub.getCapacity();
                    Interface iface = new Interface(sub.getId(), "inf"+format(count), cap);
                    cloud.addInterface( iface);
                }
                count++;
            }

            cloud.addAttribute(new Attribute(LOC_X_PROP, Integer.toString(cloudElem.getLocation().x)));
            cloud.addAttribute(new Attribute(LOC_Y_PROP, Integer.toString(cloudElem.getLocation().y)));
            cloud.addAttribute(new Attribute(DIM_W_PROP, Integer.toString(cloudElem.getSize().width)));
            cloud.addAttribute(new Attribute(DIM_H_PROP, Integer.toString(cloudElem.getSize().height)));
            cloud.addAttribute(new Attribute(BGCOLOR_R_PROP, Integer.toString(cloudElem.getBackgroundColor().getRed())));
            cloud.addAttribute(new Attribute(BGCOLOR_G_PROP, Integer.toString(cloudElem.getBackgroundColor().getGreen())));
            cloud.addAttribute(new Attribute(BGCOLOR_B_PROP, Integer.toString(cloudElem.getBackgroundColor().getBlue())));
            cloud.addAttribute(new Attribute(SHAPE_PROP, cloudElem.getShape()));

            experiment.addCloud(cloud);
        }


            // A fixed computer with id control, no interfaces, and the testbed and startup
            // strings. experimentToTopologyDiagram skips any computer with exactly this id, so a
            // node with that id is not rebuilt.
            Computer control = new Computer();
            control.setId("control");
            control.addAttribute( new Attribute(NodeElement.TESTBED_PROP, NodeElement.TESTBED_STRING));
            control.addAttribute(new Attribute(NodeElement.STARTUP_PROP, NodeElement.STARTUP_STRING));

            experiment.addElement(new Element(control));


        // Hands the assembled experiment to the Castor writer and returns its result unchanged.
        return export(experiment, file);
    }

    /**
     * Builds an Experiment from a topdl topology: computers with their interfaces first, then
     * substrates. Returns whether the file was written.
     */
    public static boolean export(TopologyType topology, String file) {
        // Only elements holding a computer are converted; any other element is ignored.
        Experiment experiment = new Experiment();

        for (ElementType element : topology.getElements()) {
            ComputerType feddComp = element.getComputer();

            // create computer
            if (feddComp != null) {
                Computer comp = new Computer();
                comp.setId(feddComp.getName());
                // Only index 0 of the localname list, the os list and each interface's substrate
                // list is read.
                comp.setMappedPC(feddComp.getLocalname(0));

                OperatingsystemType ost = feddComp.getOs(0);
                String osName = ost.getName();
                OS os = new OS();
                // The OS name is stored under the literal key osid, the same string as OSID_PROP.
                os.addAttribute(new Attribute("osid", osName));
                comp.setOS( os);

                // Computer attributes with a null or empty value are dropped, while interface
                // attributes below are copied without that check.
                for (AttributeType attr : feddComp.getAttribute()) {
                    String key = attr.getAttribute();
                    String value = attr.getValue();
                    if (value != null && !value.isEmpty()) {
                        comp.addAttribute( new Attribute(key, value));
                    }
                }

                experiment.addElement( new Element(comp));

                // A computer named control in any letter case gets no interfaces, matching the
                // control computer the diagram export adds.
                if (!comp.getId().equalsIgnoreCase("control")) {
                    for (InterfaceType itf : feddComp.get_interface()) {
                        String substrate = itf.getSubstrate(0);
                        Interface iface = new Interface();
                        iface.setSubstrate(substrate);
                        iface.setName(itf.getName());

                        if (itf.getCapacity() != null) {
                            // Rate and time are doubles turned into strings, so a rate of 100 is
                            // stored as "100.0". Interfaces keep the topdl kind string, whereas
                            // substrates below always get "Max".
                            String capRate = Double.toString(itf.getCapacity().getRate());
                            String capKind = itf.getCapacity().getKind().getValue();
                            iface.setCapacity(new Capacity(capRate, capKind));
                        }
                        if (itf.getLatency() != null) {
                            String latTime = Double.toString(itf.getLatency().getTime());
                            String latKind = itf.getLatency().getKind().getValue();

                            iface.setLatency(new Latency(latTime, latKind));
                        }
                        for (AttributeType itfAttr : itf.getAttribute()) {
                            String key = itfAttr.getAttribute();
                            String value = itfAttr.getValue();
                            iface.addAttribute(new Attribute(key, value));
                        }
                        comp.addInterface(iface);
                    }
                }
            }
        }

        // Each topdl substrate becomes a substrate named as the interfaces above name it. No
        // substrate.type attribute is added, so on reload only the number of elements naming it
        // (or a substrate.type attribute already present in topdl) decides LAN versus link.
        for (SubstrateType substrate : topology.getSubstrates()) {

            Substrate sub = new Substrate();
            sub.setId(substrate.getName());

            if (substrate.getCapacity() != null) {
                String capacity = Double.toString(substrate.getCapacity().getRate());
                sub.setCapacity(new Capacity(capacity, "Max"));
            }
            if (substrate.getLatency() != null) {
                String latency = Double.toString(substrate.getLatency().getTime());
                sub.setLatency(new Latency(latency, "Max"));
            }

            for (AttributeType attr : substrate.getAttribute()) {
                String key = attr.getAttribute();
                String value = attr.getValue();
                if (value != null && !value.isEmpty()) {
                    sub.addAttribute( new Attribute(key, value));
                }
            }

            experiment.addSubstrate( sub);
        }
        return export(experiment, file);
    }


    /**
     * Writes the experiment as XML through Castor using the mapping file MAP. Any failure prints a
     * stack trace and returns false, so the caller can tell whether the file was written.
     */
    public static boolean export(Experiment experiment, String file) {
        // FileWriter opens and truncates the file before the mapping is loaded, so a later failure
        // returns false with an empty or partial file. Closing the writer in try-with-resources
        // flushes what the marshaller wrote, on every path.
        File outFile = new File(file);
        try (Writer writer = new FileWriter(outFile)) {

            // getMappingURL wraps its IOException in a RuntimeException, which none of the catches
            // below handle, so a resolve failure leaves this method unchecked instead of returning
            // false.
            URL url = getMappingURL(MAP);

            Mapping mapping = new Mapping();
            mapping.loadMapping(url);

            // The mapping must be set on the marshaller before marshal, so that the Experiment
            // classes are written according to mapping.xml.
            Marshaller marshaller = new Marshaller(writer);
            marshaller.setMapping(mapping);

            marshaller.marshal(experiment);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MappingException e) {
            e.printStackTrace();
        } catch (MarshalException e) {
            e.printStackTrace();
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Linear scan by id where the first match wins; a null return is what export takes as a LAN
     * link.
     */
    protected static Substrate findSubstrate(ArrayList<Substrate> subs, String id) {
        for (Substrate sub : subs) {
            if (sub.getId().equals(id)) {
                return sub;
            }
        }
        return null;
    }

    /**
     * Looks the name up on this class's loader, then resolves it with FileLocator so a
     * bundle-internal URL becomes one Castor can open.
     */
    protected static URL getMappingURL(String name) {
        try {
            return FileLocator.resolve(Persistence.class.getClassLoader().getResource(name));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirror of export(Experiment, String) with the same mapping: it reads the whole file as an
     * Experiment, or prints the trace and returns null on any caught failure.
     * FileNotFoundException has to stay ahead of its superclass IOException in the catch list.
     */
    public static Experiment load(String file) {
        try (FileReader reader = new FileReader(file)) {
            URL url = getMappingURL(MAP);
            Mapping mapping = new Mapping();
            mapping.loadMapping(url);

            Unmarshaller un = new Unmarshaller();
            un.setMapping(mapping);
            return (Experiment)un.unmarshal(reader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MappingException e) {
            e.printStackTrace();
        } catch (MarshalException e) {
            e.printStackTrace();
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Rebuilds the diagram in passes over exp: computers and clouds (recording which elements name
     * each substrate), classification of substrates, LAN elements, links from link substrates, and
     * finally LAN connections from interfaces. It also changes exp, adding a substrate.type
     * attribute to each classified substrate.
     */
    public static TopologyDiagram experimentToTopologyDiagram(Experiment exp, String id) {
        // getCurrent returns null off the SWT UI thread, and then no colors are created at all.
        Display display = Display.getCurrent();
        TopologyDiagram diagram = new TopologyDiagram(id);
        ArrayList<NodeElement> nodes = new ArrayList<NodeElement>();
        ArrayList<CloudElement> clouds = new ArrayList<CloudElement>();
        ArrayList<LanElement> lans = new ArrayList<LanElement>();
        // node2interfaces keeps each element's interfaces for the last pass. substrate2Nodes
        // lists, per substrate id, the elements whose interfaces name it, in visiting order:
        // computers in exp order, then clouds.
        HashMap<TopologyElement, ArrayList<Interface>> node2interfaces = new HashMap<TopologyElement, ArrayList<Interface>>();
        HashMap<String, ArrayList<TopologyElement>> substrate2Nodes = new HashMap<String, ArrayList<TopologyElement>>();
        ArrayList<Interface> itfs;
        String substrateId;

        for (Element e : exp.getElements()) {
            Computer c = e.getComputer();
            NodeElement node;
            // Exact, case-sensitive match, unlike the equalsIgnoreCase used in the topdl export.
            if (c.getId().equals("control")) {
                continue;
            } else {
                node = new NodeElement(c.getId());
                node.setGraphId(c.getGraphId());
            }
            node2interfaces.put(node, c.getInterfaces());
            // An element with two interfaces on the same substrate appears twice in that
            // substrate's list, and so counts twice toward the LAN-or-link choice.
            for (Interface itf : c.getInterfaces()) {
                substrateId = itf.getSubstrate();
                ArrayList<TopologyElement> itfNodes;
                if (! substrate2Nodes.containsKey(substrateId)) {
                    itfNodes = new ArrayList<TopologyElement>();
                    substrate2Nodes.put(substrateId, itfNodes);
                } else {
                    itfNodes = substrate2Nodes.get(substrateId);
                }
                itfNodes.add(node);
            }

            OS os = c.getOS();
            if (os != null) {
                // Only the first OS attribute is read; export writes just the osid one.
                String osid = os.getAttributes().get(0).getValue();
                node.setNodeProperty(NodeElement.OS_PROP, osid);
            }

            // Location and size default to 0, and -1 marks a color channel not yet seen. The color
            // is set only when all three channels were read, so r=255 and g=0 with no b leaves the
            // default background.
            int x=0, y=0, w=0, h=0, r=-1, g=-1, b=-1;
            String shape = "square";
            // Every attribute, layout keys included, is also stored as a node property.
            // Integer.parseInt throws NumberFormatException on a non-numeric layout or color
            // value.
            for (Attribute attribute : c.getAttributes()) {
                String attr = attribute.getAttribute();
                String value = attribute.getValue();
                if (attr.equals(LOC_X_PROP)) {
                    x = Integer.parseInt(value);
                } else if (attr.equals(LOC_Y_PROP)) {
                    y= Integer.parseInt(value);
                } else if (attr.equals(DIM_W_PROP)) {
                    w = Integer.parseInt(value);
                } else if (attr.equals(DIM_H_PROP)) {
                    h = Integer.parseInt(value);
                } else if (attr.equals(BGCOLOR_R_PROP)) {
                    r = Integer.parseInt(value);
                } else if (attr.equals(BGCOLOR_G_PROP)) {
                    g = Integer.parseInt(value);
                } else if (attr.equals(BGCOLOR_B_PROP)) {
                    b = Integer.parseInt(value);
                } else if (attr.equals(SHAPE_PROP)) {
                    shape = value;
                }
                node.setNodeProperty(attr, value);
            }
            node.setShape(shape);
            node.setLocation( new Point(x, y));
            node.setSize( new Dimension(w, h));
            if (display != null && r != -1 && g != -1 && b != -1) {
               // Each Color allocates an SWT resource on the current display.
               node.setBackgroundColor( new Color(display, r, g, b));
            }
            node.setMappedPC(c.getMappedPC());
            nodes.add(node);
            diagram.addNode(node);
        }

        // Clouds are read like computers, minus OS, shape and mapped PC.
        for (Cloud c : exp.getClouds()) {
            CloudElement cloud = new CloudElement(c.getId());
            cloud.setGraphId(c.getGraphId());
            node2interfaces.put(cloud, c.getInterfaces());

            for (Interface itf : c.getInterfaces()) {
                substrateId = itf.getSubstrate();
                ArrayList<TopologyElement> itfNodes;
                if (! substrate2Nodes.containsKey(substrateId)) {
                    itfNodes = new ArrayList<TopologyElement>();
                    substrate2Nodes.put(substrateId, itfNodes);
                } else {
                    itfNodes = substrate2Nodes.get(substrateId);
                }
                itfNodes.add(cloud);
            }
            int x=0, y=0, w=0, h=0, r=-1, g=-1, b=-1;

            for (Attribute attribute : c.getAttributes()) {
                String attr = attribute.getAttribute();
                String value = attribute.getValue();
                if (attr.equals(LOC_X_PROP)) {
                    x = Integer.parseInt(value);
                } else if (attr.equals(LOC_Y_PROP)) {
                    y= Integer.parseInt(value);
                } else if (attr.equals(DIM_W_PROP)) {
                    w = Integer.parseInt(value);
                } else if (attr.equals(DIM_H_PROP)) {
                    h = Integer.parseInt(value);
                } else if (attr.equals(BGCOLOR_R_PROP)) {
                    r = Integer.parseInt(value);
                } else if (attr.equals(BGCOLOR_G_PROP)) {
                    g = Integer.parseInt(value);
                } else if (attr.equals(BGCOLOR_B_PROP)) {
                    b = Integer.parseInt(value);
                }
                cloud.setNodeProperty(attr, value);
            }
            cloud.setLocation( new Point(x, y));
            cloud.setSize( new Dimension(w, h));
            if (display != null && r != -1 && g != -1 && b != -1) {
                cloud.setBackgroundColor( new Color(display, r, g, b));
             }
            clouds.add(cloud);
            diagram.addCloud( cloud);
        }

        ArrayList<Substrate> lan_subs = new ArrayList<Substrate>();
        ArrayList<Substrate> conn_subs = new ArrayList<Substrate>();

        for (Substrate sub : exp.getSubstrates()) {
            String subId = sub.getId();
            // A substrate that more than two elements name in an interface, or that export stored
            // as a LAN, makes a LAN, so a LAN with two or fewer members stays a LAN. Otherwise
            // exactly two makes a direct connection. Fewer only prints a message, and the substrate
            // is left out of the diagram.
            substrate2Nodes.putIfAbsent(subId, new ArrayList<TopologyElement>());
            if (substrate2Nodes.get(subId).size() > 2 || isLan(sub)) {
                // The attribute is added to the Substrate inside exp, so a LAN read from an
                // exported file ends up with substrate.type twice.
                sub.addAttribute(new Attribute(SUBSTRATE_TYPE_PROP, SUBSTRATE_TYPE_LAN));
                lan_subs.add(exp.getSubstrate(subId));
            } else if (substrate2Nodes.get(subId).size() == 2) {
                sub.addAttribute(new Attribute(SUBSTRATE_TYPE_PROP, SUBSTRATE_TYPE_CONN));
                conn_subs.add(exp.getSubstrate(subId));
            } else {
                System.out.println(sub.getId()+" error");
            }
        }

        // Each LAN substrate becomes a LanElement with the same id, which is the id that
        // LAN-attached interfaces name, so the last pass can find it with getElement.
        for (Substrate sub : lan_subs) {
            LanElement lan = new LanElement(sub.getId());
            lan.setGraphId(sub.getGraphId());

            Capacity cap = sub.getCapacity();
            if (cap != null) {
                // The capacity rate and latency time go into the LAN's properties, and the loop
                // below copies every attribute as well, including loss rate, substrate.type and
                // layout.
                lan.setLanProperty(LanElement.BANDWIDTH_PROP, cap.getRate());
            }
            Latency lat = sub.getLatency();
            if (lat != null) {
                lan.setLanProperty(LanElement.LATENCY_PROP, lat.getTime());
            }
            int x=0, y=0, w=0, h=0, r=-1, g=-1, b=-1;

            for (Attribute attribute : sub.getAttributes()) {
                String attr = attribute.getAttribute();
                String value = attribute.getValue();
                if (attr.equals(LOC_X_PROP)) {
                    x = Integer.parseInt(value);
                } else if (attr.equals(LOC_Y_PROP)) {
                    y= Integer.parseInt(value);
                } else if (attr.equals(DIM_W_PROP)) {
                    w = Integer.parseInt(value);
                } else if (attr.equals(DIM_H_PROP)) {
                    h = Integer.parseInt(value);
                } else if (attr.equals(BGCOLOR_R_PROP)) {
                    r = Integer.parseInt(value);
                } else if (attr.equals(BGCOLOR_G_PROP)) {
                    g = Integer.parseInt(value);
                } else if (attr.equals(BGCOLOR_B_PROP)) {
                    b = Integer.parseInt(value);
                }
                lan.setLanProperty(attr, value);
            }
            lan.setLocation(new Point(x,y));
            lan.setSize( new Dimension(w, h));
            if (display != null && r != -1 && g != -1 && b != -1) {
                lan.setBackgroundColor( new Color(display, r, g, b));
             }
            lans.add(lan);
            diagram.addLan(lan);
        }


        // Lookup list for getElement, ordered nodes, then clouds, then LANs, so on an id clash the
        // earlier kind is returned.
        ArrayList<TopologyElement> elements = new ArrayList<TopologyElement>();
        elements.addAll(nodes);
        elements.addAll(clouds);
        elements.addAll(lans);

        // Each link substrate becomes one connection whose id is the substrate id, so exported
        // link ids survive the round trip. Capacity, latency and every attribute go into its
        // properties.
        for (Substrate sub : conn_subs) {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            Capacity cap = sub.getCapacity();
            if (cap != null) {
                properties.put(TopologyConnection.BANDWIDTH_PROP, cap.getRate());
            }
            Latency lat = sub.getLatency();
            if (lat != null) {
                properties.put(TopologyConnection.LATENCY_PROP, lat.getTime());
            }
            int r=-1, g=-1, b=-1;
            for (Attribute attr : sub.getAttributes()) {
                String key = attr.getAttribute();
                String value = attr.getValue();
                if (key.equals(BGCOLOR_R_PROP)) {
                    r = Integer.parseInt(value);
                } else if (key.equals(BGCOLOR_G_PROP)) {
                    g = Integer.parseInt(value);
                } else if (key.equals(BGCOLOR_B_PROP)) {
                    b = Integer.parseInt(value);
                }
                properties.put(key, value);
            }
            // Endpoints come from the order in substrate2Nodes, not from the stored
            // connection.source/target attributes; the puts below overwrite the copied values. For
            // example, a link exported from cloud C to node N reloads with N as source, because
            // computers are visited before clouds.
            ArrayList<TopologyElement> sourceAndTargetNodes = substrate2Nodes.get(sub.getId());

            // Both indexes exist, because only substrates named exactly twice reach conn_subs.
            TopologyElement source = getElement(elements, sourceAndTargetNodes.get(0).getId());
            TopologyElement target = getElement(elements, sourceAndTargetNodes.get(1).getId());
            properties.put(CONN_SRC_PROP, sourceAndTargetNodes.get(0).getId());
            properties.put(CONN_TAR_PROP, sourceAndTargetNodes.get(1).getId());
            TopologyConnection topologyConnection = new TopologyConnection(source, target, sub.getId());
            // Same all-three-channels rule as for elements.
            if (display != null && r != -1 && g != -1 && b != -1) {
                topologyConnection.setColor( new Color(display, r, g, b));
            }
            topologyConnection.setConnectionProperties(properties);
            topologyConnection.reconnect(source, target);
            diagram.addConnection(topologyConnection);
        }


        // Creates one connection per interface that sits on a LAN substrate or carries a
        // connection id. Interfaces on link substrates without a connId are skipped, because the
        // previous loop already drew those links. HashMap key order is unspecified, so these
        // connections are added in no fixed order.
        for (TopologyElement node : node2interfaces.keySet()) {
            itfs = node2interfaces.get(node);
            for (Interface itf : itfs) {
                // sub is null when the interface names a substrate that exp lacks; such an
                // interface passes only if it has a connId.
                Substrate sub = exp.getSubstrate(itf.getSubstrate());
                String connId = itf.getConnId();
                if (lan_subs.contains(sub) || (connId != null)) {
                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    Capacity cap = itf.getCapacity();
                    if (cap != null) {
                        properties.put(TopologyConnection.BANDWIDTH_PROP,
                                cap.getRate());
                    }
                    Latency lat = itf.getLatency();
                    if (lat != null) {
                        properties.put(TopologyConnection.LATENCY_PROP,
                                lat.getTime());
                    }
                    for (Attribute attr : itf.getAttributes()) {
                        String key = attr.getAttribute();
                        String value = attr.getValue();
                        properties.put(key, value);
                    }
                    // The target is looked up among all elements by the interface's substrate id,
                    // which for a LAN substrate is the LanElement of that id; getElement returns
                    // null when nothing matches.
                    String lanId = itf.getSubstrate();
                    TopologyElement target = getElement(elements, lanId);
                    TopologyConnection topologyConnection;
                    // With a connId, the exported connection id is reused; otherwise the
                    // two-argument constructor is used.
                    if (connId != null) {
                        topologyConnection = new TopologyConnection(node,
                                target, connId);
                    } else {
                        topologyConnection = new TopologyConnection(node,
                                target);
                    }
                    topologyConnection.setConnectionProperties(properties);

                    topologyConnection.reconnect(node, target);
                    diagram.addConnection(topologyConnection);
                }
            }
        }
        return diagram;
    }

    /**
     * Tells whether the substrate carries the substrate.type attribute that export writes for a LAN.
     */
    public static boolean isLan(Substrate sub) {
        // Linear scan where any one matching key and value pair is enough, so the duplicate
        // attribute that experimentToTopologyDiagram adds makes no difference.
        for (Attribute attribute : sub.getAttributes()) {
            if (SUBSTRATE_TYPE_PROP.equals(attribute.getAttribute())
                    && SUBSTRATE_TYPE_LAN.equals(attribute.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan by id where the first match wins; returns null when no element has the id.
     */
    private static TopologyElement getElement(ArrayList<TopologyElement> elements, String id) {
        for (TopologyElement e : elements) {
            if( e.getId().equals(id)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Zero-pads to three digits, so 7 becomes "007", 42 becomes "042" and 123 stays "123"; from
     * 1000 on, the number is used as is, giving four or more digits.
     */
    private static String format(int count) {
        if (count < 10) {
            return "00"+count;
        } else if (count < 100) {
            return "0"+count;
        } else {
            return Integer.toString(count);
        }
    }


}
