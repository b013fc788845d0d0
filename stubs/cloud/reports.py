"""Cloud stand-in, part of cloud.py: the reports (raw SQL from the app) and what the server computes."""
from cloud import record

ROUTES = {}
PATTERNS = []
