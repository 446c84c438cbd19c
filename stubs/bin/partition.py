#!/usr/bin/env python3
# Stand-in for the outside topology partitioner `partition.py`: reads topdl on stdin, writes it with a partition attribute on each computer.
"""Computers are packed into partitions in breadth-first order: a computer whose --input-attribute is true weighs 1,
any other fills a partition alone; a partition holds --capacity, raised when more than --nodes partitions would be needed."""
import argparse
import math
import sys
sys.dont_write_bytecode = True  # the tools run from the repository's stubs/bin
import topdl  # noqa: E402


def main():
	"""Parses the options, partitions the topology read on stdin and writes it to stdout."""
	p = argparse.ArgumentParser()
	p.add_argument("--unit-edges", action="store_true", help="every link weighs 1 (the only weighting here)")
	p.add_argument("--nodes", type=int, required=True)
	p.add_argument("--capacity", type=int, default=1)
	p.add_argument("--input-attribute", default="topo:lightweight")
	p.add_argument("--metis", default="kmetis", help="partitioner of the outside tool; packing is done here")
	o = p.parse_args()
	exp = topdl.read()
	byname = {c.findtext("name"): c for c in topdl.computers(exp)}
	nb = topdl.neighbours(exp)
	weight = {n: 1 if topdl.attr(c, o.input_attribute) == "true" else o.capacity for n, c in byname.items()}
	capacity = max(o.capacity, math.ceil(sum(weight.values()) / o.nodes))
	order, seen = [], set()
	for start in byname:
		queue = [start] if start not in seen else []
		seen.add(start)
		while queue:
			n = queue.pop(0)
			order.append(n)
			for m in nb[n]:
				if m not in seen:
					seen.add(m)
					queue.append(m)
	part, fill = 0, 0
	for n in order:
		w = min(weight[n], capacity)
		if fill and fill + w > capacity:
			part, fill = part + 1, 0
		fill += w
		topdl.attr(byname[n], "partition", str(part))
	topdl.write(exp)


main()
