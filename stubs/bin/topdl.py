# Stand-in helper of the stand-in topology tools (replaces the topdl code of the outside internet_topo tool chain).
"""Reads, builds and writes topdl XML (experiment, substrates, elements/computer, interface, attribute)."""
import sys
import xml.etree.ElementTree as ET


def read():
	"""Returns the experiment element read from stdin."""
	return ET.parse(sys.stdin).getroot()


def write(exp, out=None):
	"""Writes the experiment as an XML document to out (stdout by default)."""
	ET.indent(exp, "\t")
	(out or sys.stdout).write('<?xml version="1.0" encoding="UTF-8"?>\n' + ET.tostring(exp, encoding="unicode") + "\n")


def computers(exp):
	"""Returns the computers of the experiment in document order."""
	return [e.find("computer") for e in exp.findall("elements") if e.find("computer") is not None]


def attr(c, key, value=None):
	"""Returns the value of attribute key of computer c (None if absent); sets it first when value is given."""
	for a in c.findall("attribute"):
		if a.findtext("attribute") == key:
			if value is not None:
				a.find("value").text = value
			return a.findtext("value")
	if value is not None:
		a = ET.SubElement(c, "attribute")
		ET.SubElement(a, "attribute").text = key
		ET.SubElement(a, "value").text = value
	return value


def add_computer(exp, name, attrs=()):
	"""Appends a computer with the given name and (key, value) attributes and returns it."""
	el = ET.SubElement(exp, "elements")
	c = ET.SubElement(el, "computer")
	ET.SubElement(c, "name").text = name
	for k, v in attrs:
		attr(c, k, v)
	return c


def degree(c):
	"""Returns the number of interfaces of computer c."""
	return len(c.findall("interface"))


def add_link(exp, a, b, latency=None):
	"""Links computers a and b by a new point-to-point substrate, placed after the other substrates."""
	subs = exp.findall("substrates")
	names = {s.findtext("name") for s in subs}
	k = len(subs)
	while "link%d" % k in names:
		k += 1
	s = ET.Element("substrates")
	ET.SubElement(s, "name").text = "link%d" % k
	cap = ET.SubElement(s, "capacity")
	ET.SubElement(cap, "rate").text = "100000.0"
	ET.SubElement(cap, "kind").text = "max"
	if latency is not None:
		lat = ET.SubElement(s, "latency")
		ET.SubElement(lat, "time").text = "%.1f" % latency
		ET.SubElement(lat, "kind").text = "typical"
	exp.insert(list(exp).index(subs[-1]) + 1 if subs else 0, s)
	for c in (a, b):
		i = ET.Element("interface")
		ET.SubElement(i, "substrate").text = "link%d" % k
		ET.SubElement(i, "name").text = "inf%03d" % degree(c)
		c.insert(1 + degree(c), i)


def neighbours(exp):
	"""Returns a map from computer name to the names of the computers sharing a substrate with it."""
	on = {}
	for c in computers(exp):
		for s in c.findall("interface/substrate"):
			on.setdefault(s.text, []).append(c.findtext("name"))
	nb = {c.findtext("name"): [] for c in computers(exp)}
	for names in on.values():
		for n in names:
			nb[n] += [m for m in names if m != n]
	return nb
