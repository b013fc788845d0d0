"""Cloud stand-in, part of cloud.py: the upload and download syncs, the code tables and the web pages."""
from cloud import record

ROUTES = {}
PATTERNS = []
