#!/usr/bin/env python3
# Stand-in for the outside node inserter `insert_nodes.py`: reads topdl on stdin, writes it with --count new nodes added.
"""New nodes are named by --prefix (plus a number when more than one), carry --node_type and the --output-attribute
pairs, and each link to --links topology nodes chosen by --node_select, or with --outside to a new (or the last)
outside router linked to the topology; --partition_selection puts them in the partition with the fewest computers."""
import argparse
import sys
sys.dont_write_bytecode = True  # the tools run from the repository's stubs/bin
import topdl  # noqa: E402


def main():
	"""Parses the options, inserts the nodes into the topology read on stdin and writes it to stdout."""
	p = argparse.ArgumentParser()
	p.add_argument("--count", type=int, required=True)
	p.add_argument("--prefix", required=True)
	p.add_argument("--node_select", default="prefer_low_degree", choices=["prefer_low_degree", "prefer_high_degree"])
	p.add_argument("--node_type", default="process")
	p.add_argument("--output-attribute", action="append", default=[])
	p.add_argument("--outside", choices=["new", "last"])
	p.add_argument("--partition_selection", choices=["add_to_lowest_degree"])
	p.add_argument("--links", type=int, default=1)
	o = p.parse_args()
	exp = topdl.read()
	inside = [c for c in topdl.computers(exp) if topdl.attr(c, "node_type") is None and topdl.attr(c, "topo:outside") is None]
	sign = 1 if o.node_select == "prefer_low_degree" else -1

	def select(k):
		"""Returns k distinct topology nodes, lowest (or highest) degree first."""
		return sorted(inside, key=lambda c: sign * topdl.degree(c))[:k]

	def place(c, target):
		"""Gives the new computer c its partition: the target's, or the one with the fewest computers."""
		parts = [topdl.attr(x, "partition") for x in topdl.computers(exp) if x is not c and topdl.attr(x, "partition") is not None]
		if o.partition_selection and parts:
			topdl.attr(c, "partition", min(sorted(set(parts)), key=parts.count))
		elif target is not None and topdl.attr(target, "partition") is not None:
			topdl.attr(c, "partition", topdl.attr(target, "partition"))

	outside = None
	if o.outside:
		old = [c for c in topdl.computers(exp) if topdl.attr(c, "topo:outside") == "true"]
		if o.outside == "last" and old:
			outside = old[-1]
		else:
			target = select(1)[0]
			outside = topdl.add_computer(exp, "outside-%d" % len(old), [("topo:outside", "true"), ("topo:lightweight", "true")])
			topdl.add_link(exp, target, outside)
			place(outside, target)
	attrs = [("node_type", o.node_type)] + [tuple(a.split("=", 1)) for a in o.output_attribute]
	for i in range(o.count):
		c = topdl.add_computer(exp, o.prefix if o.count == 1 else "%s%d" % (o.prefix, i), attrs)
		targets = ([outside] if outside is not None else select(o.links))[:o.links]
		for t in targets:
			topdl.add_link(exp, t, c)
		place(c, targets[0] if targets else None)
	topdl.write(exp)


main()
